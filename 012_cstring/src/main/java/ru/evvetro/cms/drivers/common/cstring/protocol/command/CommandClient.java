/*
 * Runs a blocking request/response client for a multi-channel recorder over one command session:
 * login, PTZ and preset control, audio and live selection, playback search, event search and
 * health queries. Public methods build a request body, send it through the private sendRequest
 * overloads, and, where a reply is expected, read the next unit with receiveResponse, turning send
 * and receive failures into RequestFailedException. Two pieces of mutable state are kept:
 * loginState, set only by login, and a per-channel bitmask of PTZ movements that have not been
 * stopped, which cleanupBeforeClose uses. Replies are read right after their request on the shared
 * session, and nothing here synchronizes access, so exchanges must not be interleaved.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command;

import java.io.IOException;
import java.util.List;

import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.AbstractSession;
import ru.focusmedia.comms.session.client.UnwantedResponseException;
import ru.focusmedia.comms.session.client.basic.ResponseDescriptor;
import ru.focusmedia.comms.session.client.basic.ResponseWrapper;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.SendUnitFailedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.exceptions.connection.LoginException;
import ru.evvetro.cms.core.exceptions.connection.PasswordException;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.EventInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.FileTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.HealthInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.LoginInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecDay;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.LoginRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.PTZPresetRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.PTZRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchEventListRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchPlayRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchRecDayRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchRecTimeRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHigh;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandLow;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.session.CommandSession;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.ErrorResponseException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.RequestFailedException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.UnexpectedResponseException;

public final class CommandClient {
    public static final int DEFAULT_PORT = 5920;
    public static final int RECEIVE_TIMEOUT = 30000;

    /**
     * Each value maps through mapPtzReq to exactly one PTZ request descriptor; STOP clears the
     * channel's bit in ptzRequestedMask and every other value sets it.
     */
    public enum PTZControl {
        LU,
        UU,
        RU,
        LL,
        RR,
        LD,
        DD,
        RD,
        ZOOM_IN,
        ZOOM_OUT,
        FOCUS_NEAR,
        FOCUS_FAR,
        IRIS_CLOSE,
        IRIS_OPEN,
        STOP
    }

    /**
     * login moves the state from NOT_LOGGED_IN to one of the two logged-in values, chosen by the
     * login reply's low code; nothing in this class sets it back.
     */
    public enum LoginState {
        NOT_LOGGED_IN,
        LOGGED_IN_NO_SETUP,
        LOGGED_IN_WITH_SETUP
    }

    /**
     * Bounded to 1..16 by the constructor, so every channel bit fits in the low 16 bits of
     * ptzRequestedMask and mapAudioChReq has a descriptor for every valid channel.
     */
    private final int nChannels;
    private final CommandSession session;
    private LoginState loginState;
    /**
     * Bit n is set after a non-STOP PTZ command was sent for channel n and cleared after STOP; for
     * example ptz(ZOOM_IN, 2) makes it 4 (binary 100), and ptzStop(2) brings it back to 0.
     */
    private int ptzRequestedMask;

    public CommandClient(Connection connection, int nChannels) throws IOException {
        assert connection != null;
        // Rejects zero, negative and more than 16 channels before any state or session is created.
        if (nChannels <= 0 || nChannels > 16) {
            throw new IllegalArgumentException("invalid number of channels");
        }
        this.nChannels = nChannels;
        session = new CommandSession(connection);
        loginState = LoginState.NOT_LOGGED_IN;
        ptzRequestedMask = 0;

        // Registers with the session each response descriptor this client later reads; it runs in
        // the constructor, so it precedes every request.
        session.registerResponse(CommandResponse.LOGIN_SUCCESS_RESP);
        session.registerResponse(CommandResponse.LOGIN_ERROR_ID_RESP);
        session.registerResponse(CommandResponse.LOGIN_ERROR_PASS_RESP);
        session.registerResponse(CommandResponse.LOGIN_ERROR_NET_RESP);
        session.registerResponse(CommandResponse.LOGIN_SETUP_NET_RESP);

        session.registerResponse(CommandResponse.MAX_STOP_RESP);

        session.registerResponse(CommandResponse.SITE_INFO_RESP);
        session.registerResponse(CommandResponse.OEM_INFO_RESP);
        session.registerResponse(CommandResponse.FIRMWARE_RESP);

        session.registerResponse(CommandResponse.UNKNOWN_7400_RESP);
        session.registerResponse(CommandResponse.LOG_RESP);

        session.registerResponse(CommandResponse.SEARCH_STOP_RESP);
        session.registerResponse(CommandResponse.SEARCH_RECDAY_RESP);
        session.registerResponse(CommandResponse.SEARCH_RECTIME_RESP);
        session.registerResponse(CommandResponse.SEARCH_EVENTLIST_RESP);

        session.registerResponse(CommandResponse.HEALTH_CHECK_ALL_RESP);
        session.registerResponse(CommandResponse.HEALTH_CHECK_EVENT_INFO_RESP);

        session.registerResponse(CommandResponse.GET_SETUP_RESP);
    }

    public int getNumberOfChannels() {
        return nChannels;
    }

    public AbstractSession.State getSessionState() {
        return session.getState();
    }

    /**
     * Returns the shared session itself, so anything read or sent through it directly interleaves
     * with this client's request/reply pairs.
     */
    public CommandSession getSession() {
        return session;
    }

    public Connection getConnection() {
        return session.getConnection();
    }

    public LoginState getLoginState() {
        return loginState;
    }

    /**
     * True for both logged-in states, whether or not remote setup was granted.
     */
    public boolean isLoggedIn() {
        if (loginState != LoginState.NOT_LOGGED_IN) {
            return true;
        }
        return false;
    }

    /**
     * True only when the login reply's low code was CMD_NET_LOGIN_SETUP_NET.
     */
    public boolean isRemoteSetupSupported() {
        if (loginState == LoginState.LOGGED_IN_WITH_SETUP) {
            return true;
        }
        return false;
    }

    /**
     * Validates the channel, then tests its bit; with mask 5 (binary 101), channel 2 gives 5 & 4 =
     * 4, so true, and channel 1 gives 5 & 2 = 0, so false.
     */
    public boolean isPtzControlRequestedForChannel(int channel) {
        if (channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("invalid channel");
        }

        if ((ptzRequestedMask & (1 << channel)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True if any channel still has a PTZ movement that was sent and not followed by STOP.
     */
    public boolean isPtzControlRequestedForAnyChannel() {
        if (ptzRequestedMask != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends the login request, reads one reply of any registered kind, and checks the high code
     * and then the low code. loginState changes only on the two success codes, so every exception
     * path leaves it as it was.
     */
    public void login(LoginInfo li)
            throws IOException, RequestFailedException, ConnectionError, EndOfStreamException
    {
        assert li != null;

        sendRequest(CommandRequest.LOGIN_REQ, new LoginRequestData(li));

        ResponseWrapper<CommandHeader, ResponseData> resp = receiveResponse();
        assert resp != null;

        // A MAXSTOP reply in place of a login reply means the device refused the client because
        // too many are connected.
        if (resp.getHeader().getCmdHigh() == CommandHigh.CMD_NET_MAXSTOP.getCode()) {
            throw new ErrorResponseException("MDR temporary unavailable (too many clients connected)");
        }

        // Any other high code than login is rejected here, before the low code is interpreted.
        if (resp.getHeader().getCmdHigh() != CommandHigh.CMD_NET_LOGIN.getCode()) {
            throw new UnexpectedResponseException(
                    "awaiting login-response, but received response with code" + resp.getHeader().getCmdHigh()
            );
        }

        // The low code picks the outcome; low codes that map to no case fall to the default branch
        // and raise ConnectionError.
        switch (CommandLow.valueOf(resp.getHeader().getCmdLow())) {
            case CMD_NET_LOGIN_SUCCESS:
                loginState = LoginState.LOGGED_IN_NO_SETUP;
                break;

            case CMD_NET_LOGIN_ERROR_ID:
                throw new LoginException("user ID not supported");

            case CMD_NET_LOGIN_ERROR_PASS:
                throw new PasswordException("wrong password");

            case CMD_NET_LOGIN_ERROR_NET:
                throw new ConnectionError("no network user");

            case CMD_NET_LOGIN_SETUP_NET:
                loginState = LoginState.LOGGED_IN_WITH_SETUP;
                break;

            default:
                throw new ConnectionError("unknown login response " + resp.getHeader().getCmdLow());
        }
    }

    /**
     * Sends three requests in this order: STOP for each channel still marked, then the
     * health-check-none request, then the event-off request. None reads a reply, and an exception
     * from one skips the rest.
     */
    public void cleanupBeforeClose()
            throws IOException, RequestFailedException
    {
        ptzStopAll();
        healthCheckNone();
        eventOff();
    }

    /**
     * Sleeps 300 ms, reads one reply of any registered kind and discards it, and repeats while the
     * connection's input stream reports bytes available. At least one reply is always read, even
     * if nothing was pending.
     */
    public void receiveInfo()
            throws IOException, RequestFailedException, EndOfStreamException
    {
        // Reads responses until no more input is pending.
        do {
            // The pause lets further data arrive before available() is checked; an interrupt
            // during it is ignored and the loop goes on.
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }

            ResponseWrapper<CommandHeader, ResponseData> resp = receiveResponse();
            assert resp != null;
        } while (session.getConnection().getInputStream().available() > 0);
    }

    /**
     * Validates the channel, maps the control to its descriptor and sends it with the channel in
     * the body; no reply is read.
     */
    public void ptz(PTZControl ctl, int channel)
            throws IOException, RequestFailedException
    {
        assert ctl != null;

        if (channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("invalid channel");
        }

        CommandRequest.Descriptor<PTZRequestData> req = mapPtzReq(ctl);
        assert req != null;

        sendRequest(req, new PTZRequestData(channel));

        // The mask is updated only after the send returns, so a failed send leaves the channel's
        // bit as it was.
        if (ctl == PTZControl.STOP) {
            ptzRequestedMask &= ~(1 << channel);
        } else {
            ptzRequestedMask |= (1 << channel);
        }
    }

    /**
     * Only the channel is checked; the preset number goes into the body unvalidated, and
     * ptzRequestedMask is not touched.
     */
    public void ptzGoToPreset(int channel, int preset)
            throws IOException, RequestFailedException
    {
        if (channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("invalid channel");
        }

        sendRequest(CommandRequest.PTZ_GOTOPRESET_REQ, new PTZPresetRequestData(channel, preset));
    }

    /**
     * Same checks and body as ptzGoToPreset, with the preset-set request instead.
     */
    public void ptzSetPreset(int channel, int preset)
            throws IOException, RequestFailedException
    {
        if (channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("invalid channel");
        }

        sendRequest(CommandRequest.PTZ_PRESET_SET_REQ, new PTZPresetRequestData(channel, preset));
    }

    public void ptzStop(int channel)
            throws IOException, RequestFailedException
    {
        ptz(PTZControl.STOP, channel);
    }

    /**
     * Sends STOP only for channels whose bit is set, clearing each bit as it goes; if a send fails
     * midway, the later channels stay marked.
     */
    public void ptzStopAll()
            throws IOException, RequestFailedException
    {
        for (int ch = 0; ch < nChannels; ++ch) {
            if ((ptzRequestedMask & (1 << ch)) != 0) {
                ptzStop(ch);
            }
        }
    }

    /**
     * Channels 0..15 select one of sixteen per-channel audio requests, sent with no body and no
     * reply read.
     */
    public void audio(int channel)
            throws IOException, RequestFailedException
    {
        if (channel < 0 || channel >= nChannels) {
            throw new IllegalArgumentException("invalid channel");
        }

        CommandRequest.Descriptor<?> req = mapAudioChReq(channel);
        assert req != null;

        sendRequest(req);
    }

    public void audioStop()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.AUDIO_STOP_REQ);
    }

    /**
     * live, ping, pingOn and pingOff each send a bodiless request and read no reply.
     */
    public void live()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.LIVE_REQ);
    }

    /**
     * The mask travels as the request's low command code, through the short overload, with no
     * body; narrowing keeps only the low 16 bits, so 0x10003 is sent as 3.
     */
    public void liveCh(int channelMask)
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.LIVE_CH_REQ, (short) channelMask);
    }

    public void ping()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.PING_REQ);
    }

    public void pingOn()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.PING_ON_REQ);
    }

    public void pingOff()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.PING_OFF_REQ);
    }

    /**
     * searchPlay, searchPlayFirst, searchPlayEnd and the two frame-step methods all send a skip of
     * 0 with the mask and the time and read no reply; playTime must be non-null because
     * getFileTime is called on it.
     */
    public void searchPlay(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_PLAY_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                )
        );
    }

    public void searchPlayFirst(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_FIRST_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                )
        );
    }

    public void searchPlayEnd(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_END_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                )
        );
    }

    /**
     * skipSeconds fills the body's first field, which the plain play variants set to 0.
     */
    public void searchFastForward(int skipSeconds, int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_FF_REQ,
                new SearchPlayRequestData(
                        skipSeconds, channelMask, playTime.getFileTime()
                )
        );
    }

    public void searchFastBackward(int skipSeconds, int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_FB_REQ,
                new SearchPlayRequestData(
                        skipSeconds, channelMask, playTime.getFileTime()
                )
        );
    }

    public void searchFrameForward(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_P1_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                )
        );
    }

    public void searchFrameBackward(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_B1_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                )
        );
    }

    /**
     * Unlike the other playback commands, this waits for the stop reply, whose body is discarded.
     */
    public void searchStop(int channelMask, FileTime playTime)
            throws IOException, RequestFailedException
    {
        executeRequest(
                CommandRequest.SEARCH_STOP_REQ,
                new SearchPlayRequestData(
                        0, channelMask, playTime.getFileTime()
                ),
                CommandResponse.SEARCH_STOP_RESP
        );
    }

    /**
     * Year and month are narrowed to short; the reply body's RecDay is returned.
     */
    public RecDay searchRecDay(int year, int month)
            throws IOException, RequestFailedException
    {
        return executeRequest(
                CommandRequest.SEARCH_RECDAY_REQ,
                new SearchRecDayRequestData(
                        (short) year,
                        (short) month
                ),
                CommandResponse.SEARCH_RECDAY_RESP
        ).getRecDay();
    }

    /**
     * Same as searchRecDay with a day added; the reply's RecTime is returned.
     */
    public RecTime searchRecTime(int year, int month, int day)
            throws IOException, RequestFailedException
    {
        return executeRequest(
                CommandRequest.SEARCH_RECTIME_REQ,
                new SearchRecTimeRequestData(
                        (short) year,
                        (short) month,
                        (short) day
                ),
                CommandResponse.SEARCH_RECTIME_RESP
        ).getRecTime();
    }

    /**
     * After the request, two replies are read in this fixed order: a search-stop reply, whose body
     * is discarded, then the event-list reply, whose results are returned.
     */
    public List<SearchResult> searchEventList(int eventMask, int channel,
                                              FileTime beginTime, FileTime endTime, String text)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_EVENTLIST_REQ,
                new SearchEventListRequestData(
                        eventMask, channel,
                        beginTime.getFileTime(), endTime.getFileTime(),
                        text
                )
        );

        receiveResponse(CommandResponse.SEARCH_STOP_RESP);

        return receiveResponse(CommandResponse.SEARCH_EVENTLIST_RESP).getSearchResults();
    }

    /**
     * Sends the search with null search text.
     */
    public List<SearchResult> searchEventList(int eventMask, int channel,
                                              FileTime beginTime, FileTime endTime)
            throws IOException, RequestFailedException
    {
        return searchEventList(eventMask, channel, beginTime, endTime, null);
    }

    /**
     * Takes the play time as a raw long instead of a FileTime, passed straight into the body.
     */
    public void searchArchive(int skipTime, int channelMask, long playTime)
            throws IOException, RequestFailedException
    {
        sendRequest(
                CommandRequest.SEARCH_ARCHIVE_REQ,
                new SearchPlayRequestData(
                        skipTime, channelMask, playTime
                )
        );
    }

    /**
     * eventInfo and healthInfo are single bodiless exchanges returning the typed part of the reply
     * body.
     */
    public EventInfo eventInfo()
            throws IOException, RequestFailedException
    {
        return executeRequest(
                CommandRequest.HEALTH_CHECK_EVENT_INFO_REQ,
                CommandResponse.HEALTH_CHECK_EVENT_INFO_RESP
        ).getEventInfo();
    }

    public HealthInfo healthInfo()
            throws IOException, RequestFailedException
    {
        return executeRequest(
                CommandRequest.HEALTH_CHECK_ALL_REQ,
                CommandResponse.HEALTH_CHECK_ALL_RESP
        ).getHealthInfo();
    }

    /**
     * Private, and called only by cleanupBeforeClose.
     */
    private void eventOff()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.HEALTH_CHECK_EVENT_OFF_REQ);
    }

    public void healthCheckNone()
            throws IOException, RequestFailedException
    {
        sendRequest(CommandRequest.HEALTH_CHECK_NONE_REQ);
    }

    /**
     * Sends the request, then reads the next unit and converts it with the expected response
     * descriptor, so a reply of another kind surfaces from receiveResponse as a
     * RequestFailedException.
     */
    private <
            REQUEST_BODY extends RequestData,
            RESPONSE_BODY extends ResponseData
            > RESPONSE_BODY executeRequest(
            CommandRequest.Descriptor<REQUEST_BODY> req,
            REQUEST_BODY data,
            CommandResponse.Descriptor<RESPONSE_BODY> resp
    )
            throws IOException, RequestFailedException
    {
        sendRequest(req, data);

        return receiveResponse(resp);
    }

    private <
            RESPONSE_BODY extends ResponseData
            > RESPONSE_BODY executeRequest(
            CommandRequest.Descriptor<?> req,
            CommandResponse.Descriptor<RESPONSE_BODY> resp
    )
            throws IOException, RequestFailedException
    {
        sendRequest(req);

        return receiveResponse(resp);
    }

    /**
     * Builds the outgoing unit with the descriptor and hands it to the session;
     * SendUnitFailedException becomes RequestFailedException with the cause kept, while
     * IOException passes through unchanged.
     */
    private <REQUEST_BODY extends RequestData> void sendRequest(
            CommandRequest.Descriptor<REQUEST_BODY> req,
            REQUEST_BODY data
    )
            throws IOException, RequestFailedException
    {
        assert req != null;

        try {
            session.sendRequest(req.create(data));
        } catch (SendUnitFailedException e) {
            throw new RequestFailedException(
                    "send request failed",
                    e
            );
        }
    }

    /**
     * Same as the two-argument form, but lets the caller set the unit's low command code, which
     * liveCh uses to carry its channel mask.
     */
    private <REQUEST_BODY extends RequestData> void sendRequest(
            CommandRequest.Descriptor<REQUEST_BODY> req,
            short cmdLow, REQUEST_BODY data
    )
            throws IOException, RequestFailedException
    {
        assert req != null;

        try {
            session.sendRequest(req.create(cmdLow, data));
        } catch (SendUnitFailedException e) {
            throw new RequestFailedException(
                    "send request failed",
                    e
            );
        }
    }

    /**
     * Passes a null body for requests that carry none.
     */
    private void sendRequest(CommandRequest.Descriptor<?> req)
            throws IOException, RequestFailedException
    {
        sendRequest(req, null);
    }

    /**
     * Bodiless request with an explicit low command code.
     */
    private void sendRequest(CommandRequest.Descriptor<?> req, short cmdLow)
            throws IOException, RequestFailedException
    {
        sendRequest(req, cmdLow, null);
    }

    /**
     * Reads the next unit and lets the descriptor wrap it into its body type. End-of-stream,
     * invalid-unit and unwanted-response failures all become RequestFailedException with the cause
     * kept.
     */
    private <RESPONSE_BODY extends ResponseData> RESPONSE_BODY receiveResponse(
            CommandResponse.Descriptor<RESPONSE_BODY> resp
    )
            throws IOException, RequestFailedException
    {
        assert resp != null;

        try {
            BasicIncomingUnit<CommandHeader, ResponseData, ?> r = session.receiveResponse(true);
            assert r != null;

            return resp.wrap(r).getBody();
        } catch (EndOfStreamException e) {
            throw new RequestFailedException(
                    "end-of-stream detected while executing request",
                    e
            );
        } catch (InvalidUnitReceivedException e) {
            throw new RequestFailedException(
                    "unexpected response received",
                    e
            );
        } catch (UnwantedResponseException e) {
            throw new RequestFailedException(
                    "unwanted response received",
                    e
            );
        }
    }

    /**
     * Returns the next reply of any registered kind, undecoded by type, for callers that branch on
     * its header. Unlike the typed variant, EndOfStreamException passes through unchanged, an
     * invalid unit becomes UnexpectedResponseException, and NegativeArraySizeException becomes an
     * IOException without a cause.
     */
    private ResponseWrapper<CommandHeader, ResponseData> receiveResponse()
            throws IOException, RequestFailedException, EndOfStreamException
    {
        try {
            BasicIncomingUnit<CommandHeader, ResponseData, ?> resp =
                    session.receiveResponse(true);
            assert resp != null;

            return ResponseWrapper.create(resp);
        } catch (InvalidUnitReceivedException e) {
            throw new UnexpectedResponseException(
                    "unexpected response received",
                    e
            );
        } catch (NegativeArraySizeException e) {
            throw new IOException("Protocol exception");
        }
    }

    /**
     * Every PTZControl constant has a case, so the trailing null is reached only for a value
     * outside this list.
     */
    private static CommandRequest.Descriptor<PTZRequestData> mapPtzReq(PTZControl ctl) {
        assert ctl != null;
        switch (ctl) {
            case LU:         return CommandRequest.PTZ_LU_REQ;
            case UU:         return CommandRequest.PTZ_UU_REQ;
            case RU:         return CommandRequest.PTZ_RU_REQ;
            case LL:         return CommandRequest.PTZ_LL_REQ;
            case RR:         return CommandRequest.PTZ_RR_REQ;
            case LD:         return CommandRequest.PTZ_LD_REQ;
            case DD:         return CommandRequest.PTZ_DD_REQ;
            case RD:         return CommandRequest.PTZ_RD_REQ;
            case ZOOM_IN:    return CommandRequest.PTZ_ZOOMIN_REQ;
            case ZOOM_OUT:   return CommandRequest.PTZ_ZOOMOUT_REQ;
            case FOCUS_NEAR: return CommandRequest.PTZ_FOCUSNEAR_REQ;
            case FOCUS_FAR:  return CommandRequest.PTZ_FOCUSFAR_REQ;
            case IRIS_CLOSE: return CommandRequest.PTZ_IRISCLOSE_REQ;
            case IRIS_OPEN:  return CommandRequest.PTZ_IRISOPEN_REQ;
            case STOP:       return CommandRequest.PTZ_STOP_REQ;
        }
        return null;
    }

    /**
     * Maps zero-based channels to the descriptors numbered 1 to 16; any other number returns null,
     * which is why audio checks the channel against nChannels first.
     */
    private static CommandRequest.Descriptor<?> mapAudioChReq(int channel) {
        switch (channel) {
            case 0:  return CommandRequest.AUDIO_CH1_REQ;
            case 1:  return CommandRequest.AUDIO_CH2_REQ;
            case 2:  return CommandRequest.AUDIO_CH3_REQ;
            case 3:  return CommandRequest.AUDIO_CH4_REQ;
            case 4:  return CommandRequest.AUDIO_CH5_REQ;
            case 5:  return CommandRequest.AUDIO_CH6_REQ;
            case 6:  return CommandRequest.AUDIO_CH7_REQ;
            case 7:  return CommandRequest.AUDIO_CH8_REQ;
            case 8:  return CommandRequest.AUDIO_CH9_REQ;
            case 9:  return CommandRequest.AUDIO_CH10_REQ;
            case 10: return CommandRequest.AUDIO_CH11_REQ;
            case 11: return CommandRequest.AUDIO_CH12_REQ;
            case 12: return CommandRequest.AUDIO_CH13_REQ;
            case 13: return CommandRequest.AUDIO_CH14_REQ;
            case 14: return CommandRequest.AUDIO_CH15_REQ;
            case 15: return CommandRequest.AUDIO_CH16_REQ;
        }
        return null;
    }
}
