/*
 * MdrClient drives a device over two sockets to one host: a command channel run by CommandClient
 * and a stream channel read by StreamClient. establishConnection opens the command socket, logs
 * in, opens the stream socket, reads device info and turns pinging off, and only then sets
 * CONNECTED_NO_STREAMING. Live and playback requests go over the command channel and move the
 * state to CONNECTED_WITH_STREAMING, and a stop moves it back. receiveStreamData then pulls frames
 * from the stream channel. disconnect drops both clients, closes both sockets and resets the
 * state, and library failures are rewrapped into this driver's exception types.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.connection.dumper.ConnectionDumper;
import ru.focusmedia.comms.connection.socket.SocketConnection;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.SendUnitFailedException;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.CommandClient;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.CommandRequest;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.FileTime;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.LoginInfo;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.RecDay;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.request.SearchPlayRequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.data.DayRecords;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.ClientStateException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.ConnectionException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrProtocolException;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.RequestFailedException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.StreamClient;

/**
 * <b>MDR client</b>
 *
 */
public final class MdrClient
{
    /**
     * connection state of the client
     */
    public static enum ClientState
    {
        /**
         * Initial state and the state after disconnect; methods with a state guard reject calls
         * here with ClientStateException.
         */
        NOT_CONNECTED,

        /**
         * Reached when establishConnection completes, and again after playbackStop or sendStopCmd
         * succeeds.
         */
        CONNECTED_NO_STREAMING,

        /**
         * Set by each live or playback request that returns without error; receiveStreamData reads
         * frames only in this state.
         */
        CONNECTED_WITH_STREAMING
    }

    // ==============

    // constructors

    /**
     * creating instance of MdrClient
     *
     * @param host
     * @param commandPort
     * @param streamPort
     * @param nChannels
     */
    public MdrClient(String host, int commandPort, int streamPort, int nChannels)
    {
        // The constructor only stores settings and opens nothing; sockets are created later in
        // establishConnection.
        this.host = host;
        this.commandPort = commandPort;
        this.streamPort = streamPort;
        this.nChannels = nChannels;
    }

    // ==========================

    // static methods

    /**
     * getting default command port
     */
    public static int getDefaultCommandPort()
    {
        // Lets callers pick the command port default before building a client, without referring
        // to CommandClient.
        return CommandClient.DEFAULT_PORT;
    }

    /**
     * getting default stream port
     */
    public static int getDefaultStreamPort()
    {
        // Stream-side counterpart of getDefaultCommandPort, taken from StreamClient.
        return StreamClient.DEFAULT_PORT;
    }

    // ==========================

    // getters

    /**
     * getting the type of client state
     *
     */
    public ClientState getClientState()
    {
        return clientState;
    }

    /**
     * checking the connected state
     */
    public boolean isConnected()
    {
        // Both connected states count, so this is true from a successful establishConnection until
        // disconnect.
        if (clientState == ClientState.NOT_CONNECTED)
            return false;

        return true;
    }

    /**
     * checking the streaming state
     */
    public boolean isStreaming()
    {
        // True only while a live or playback request has succeeded with no stop or disconnect
        // since.
        if (clientState == ClientState.CONNECTED_WITH_STREAMING)
            return true;

        return false;
    }

    /**
     * getting command socket connection
     */
    public SocketConnection getCommandConnection()
    {
        // Null before establishConnection and after disconnect; with dumping on, this is the raw
        // socket, not the wrapper the command client uses.
        return commandConnection;
    }

    /**
     * getting stream socket connection
     */
    public SocketConnection getStreamConnection()
    {
        // Null outside a connection, same as the command connection.
        return streamConnection;
    }

    /**
     * getting command client
     */
    public CommandClient getCommandClient()
    {
        // Null whenever the state is NOT_CONNECTED.
        return commandClient;
    }

    /**
     * getting stream command client
     */
    public StreamClient getStreamClient()
    {
        // Cleared first by disconnect; its socket is closed through the stream connection field.
        return streamClient;
    }

    // ==========================

    // public

    /**
     * establishing mdr socket connection
     *
     * @param userid
     * @param userpasswd
     * @param dumpConnection
     * @throws ConnectionError
     * @throws EndOfStreamException
     * @throws IOException
     * @throws ProtocolException
     */
    public synchronized void establishConnection(String userid, String userpasswd, boolean dumpConnection)
            throws ConnectionError, EndOfStreamException, IOException, ProtocolException
    {
        // Runs before the state check, so a null host throws IllegalArgumentException even when a
        // connection is already open.
        if (host == null)
            throw new IllegalArgumentException("host must not be null");

        // A second call while connected throws instead of opening another pair of sockets; call
        // disconnect first to reconnect.
        if (clientState != ClientState.NOT_CONNECTED)
            throw new ConnectionError("connection to MDR already established");

        // Each catch below calls disconnect before rethrowing, so a partial setup, for example the
        // command socket open but login refused, leaves no sockets open and the state
        // NOT_CONNECTED.
        try
        {
            // The command socket goes through MdrSocket, while the stream socket is built from
            // host and port directly.
            commandConnection = new SocketConnection(new MdrSocket(host, commandPort));
            // 30 * 1000 gives a 30 000 ms receive timeout on the command channel, twice the 15 000
            // ms used for the stream channel.
            commandConnection.setReceiveTimeout(30 * 1000);

            // With dumpConnection true, the command client talks through a ConnectionDumper around
            // the socket. disconnect later closes both that wrapper and the raw socket.
            commandClient =
                    new CommandClient(dumpConnection ? (Connection) new ConnectionDumper(commandConnection) : commandConnection,
                                      nChannels);

            // Login precedes opening the stream socket; a refused login arrives as
            // RequestFailedException and is turned into ConnectionError below.
            commandClient.login(new LoginInfo(userid, userpasswd));

            try
            {
                // Waits 300 ms after login before the stream socket is opened.
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
            }

            streamConnection = new SocketConnection(host, streamPort);
            // 15 * 1000 = 15 000 ms receive timeout for stream reads.
            streamConnection.setReceiveTimeout(15 * 1000);

            // The stream client gets the same optional dump wrapper as the command client.
            streamClient =
                    new StreamClient(dumpConnection ? (Connection) new ConnectionDumper(streamConnection) : streamConnection);

            // These two exchanges run only once both sockets exist. The state changes only after
            // they succeed, so any exception before that leaves it NOT_CONNECTED.
            commandClient.receiveInfo();
            commandClient.pingOff();

            clientState = ClientState.CONNECTED_NO_STREAMING;
        }
        catch (SocketException ex)
        {
            // SocketException is an IOException, so it is caught first and rethrown unchanged,
            // exactly like the branch after it.
            disconnect();
            throw ex;
        }
        catch (IOException ex)
        {
            disconnect();
            throw ex;
        }
        catch (RequestFailedException ex)
        {
            // A rejected request becomes ConnectionError, keeping the message and the original
            // cause.
            disconnect();
            throw new ConnectionError(ex.getMessage(), ex);
        }
        catch (MdrProtocolException ex)
        {
            // The driver's MdrProtocolException is wrapped in the core ProtocolException, named in
            // full here.
            disconnect();
            throw new ru.evvetro.cms.core.exceptions.ProtocolException(ex);
        }
    }

    /**
     * disconnecting mdr socket connection
     */
    public synchronized void disconnect()
    {
        // The stream client is only dropped here; its socket is closed through streamConnection
        // below.
        streamClient = null;

        if (commandClient != null)
        {
            try
            {
                // Cleanup runs before the connection is closed. Every close step swallows its own
                // exception so a failure in one step does not skip the rest.
                commandClient.cleanupBeforeClose();
            }
            catch (Exception ex)
            {
            }

            try
            {
                // With dumping on, this closes the ConnectionDumper; the raw command socket is
                // closed again further down in any case.
                commandClient.getConnection().close();
            }
            catch (Exception ex)
            {
            }

            commandClient = null;
        }

        // Each block is skipped for a null reference, so calling disconnect with nothing open just
        // resets the state.
        if (streamConnection != null)
        {
            try
            {
                streamConnection.close();
            }
            catch (IOException ex)
            {
            }
            streamConnection = null;
        }

        if (commandConnection != null)
        {
            try
            {
                commandConnection.close();
            }
            catch (IOException ex)
            {
            }
            commandConnection = null;
        }

        // Reset even if some close attempts failed.
        clientState = ClientState.NOT_CONNECTED;
    }

    /**
     * live video mode switcher
     *
     * @param channelMask
     * @throws MdrException
     */
    public void liveVideoMode(int channelMask) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // channelMask is passed unchanged to the command client's live request.
            commandClient.liveCh(channelMask);

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            // A failed live request tears down both connections before rethrowing, so the client
            // ends up NOT_CONNECTED.
            disconnect();
            throw new ConnectionException("live request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            disconnect();
            throw new ConnectionException("live request failed", ex);
        }
    }

    /**
     * live audio mode switcher
     *
     * @param channel
     * @throws MdrException
     */
    public void liveAudioMode(int channel) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Unlike liveVideoMode, a failure here does not call disconnect; sockets and the
            // previous state stay as they were.
            commandClient.audio(channel);

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("audio request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("audio request failed", ex);
        }
    }

    /**
     * player change video mode
     *
     * @param channelMask
     * @throws MdrException
     */
    public void playerVideoMode(int channelMask) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

    }

    /**
     * player play from time
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public synchronized void playbackPlay(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");
        try
        {
            // startTime is converted with FileTime.fromUtcMillis here, while the other playback
            // methods convert with FileTime.fromDateTime.
            commandClient.searchPlay(channelMask, FileTime.fromUtcMillis(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player play from the beginning of the day
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackDayBeginning(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Requests playback from the start of the day given by startTime; failures are wrapped
            // but leave the connection and state untouched.
            commandClient.searchPlayFirst(channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player play from the end of the day
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackDayEnd(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Same as playbackDayBeginning but asks for the day's end through searchPlayEnd.
            commandClient.searchPlayEnd(channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player fast forward
     *
     * @param seconds
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackFastForward(int seconds, int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // seconds is passed through as the step size together with the mask and converted
            // start time.
            commandClient.searchFastForward(seconds, channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player fast backward
     *
     * @param seconds
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackFastBackward(int seconds, int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Mirror of playbackFastForward using the backward search request.
            commandClient.searchFastBackward(seconds, channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player frame forward
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackFrameForward(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Single-frame step forward; the state still becomes CONNECTED_WITH_STREAMING on
            // success.
            commandClient.searchFrameForward(channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player frame backward
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void playbackFrameBackward(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Single-frame step backward, handled like the forward case.
            commandClient.searchFrameBackward(channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_WITH_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * player stop
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public synchronized void playbackStop(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Goes through CommandClient.searchStop; on success receiveStreamData starts rejecting
            // calls.
            commandClient.searchStop(channelMask, FileTime.fromDateTime(startTime));

            clientState = ClientState.CONNECTED_NO_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * sending player stop
     *
     * @param channelMask
     * @param startTime
     * @throws MdrException
     */
    public void sendStopCmd(int channelMask, long startTime) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        try
        {
            // Builds SEARCH_STOP_REQ directly and sends it on the command session, bypassing
            // CommandClient.searchStop. The first request field is fixed at 0 and the file time
            // comes from startTime.
            FileTime startFT = FileTime.fromDateTime(startTime);

            commandClient.getSession()
                         .sendRequest(CommandRequest.SEARCH_STOP_REQ.create(new SearchPlayRequestData(0, channelMask,
                                                                                                      startFT.getFileTime())));

            // Set once sendRequest returns; send failures surface as SendUnitFailedException
            // rather than RequestFailedException.
            clientState = ClientState.CONNECTED_NO_STREAMING;
        }
        catch (IOException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
        catch (SendUnitFailedException ex)
        {
            throw new ConnectionException("player request failed", ex);
        }
    }

    /**
     * searching days with records
     *
     * @param year
     * @param month
     * @throws MdrException
     */
    @SuppressWarnings("null")
    public synchronized List<Byte> requestDaysWithRecords(int year, int month) throws MdrException
    {
        if (clientState == ClientState.NOT_CONNECTED)
            throw new ClientStateException("connection to MDR not established");

        // Stays empty when the mask has no bits set, so an empty list means no recorded days.
        List<Byte> days = new ArrayList<Byte>();

        try
        {
            // Arguments go in year, month order, matching this method's own parameters.
            RecDay day = commandClient.searchRecDay(year, month);
            assert day != null;

            // For daymask 5 (binary 101), bits 0 and 2 are set, so the list becomes [1, 3]. Only
            // bits 0 to 30 are tested, giving days 1 to 31 in ascending order.
            int daymask = day.getDayMask();

            // each set bit of the mask marks a day of the month with records
            for (int i = 0; i < 31; i++)
                if ((daymask & (1 << i)) != 0)
                    days.add(new Byte((byte) (i + 1)));

        }
        catch (IOException ex)
        {
            // Both failure kinds are wrapped the same way and the connection is left open.
            throw new ConnectionException("request failed", ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("request failed", ex);
        }

        return days;
    }

    /**
     * searching records for specified day
     *
     * @param day
     * @param month
     * @param year
     */
    public DayRecords requestDayRecords(int day, int month, int year) throws MdrException
    {
        return null;
    }

    /**
     * receiving streaming data
     *
     * @return
     * @throws MdrException
     * @throws IOException
     * @throws EndOfStreamException
     */
    public Frame receiveStreamData() throws MdrException, IOException, EndOfStreamException
    {
        // After playbackStop, sendStopCmd or disconnect, the state is no longer streaming and this
        // throws ClientStateException.
        if (clientState != ClientState.CONNECTED_WITH_STREAMING)
            throw new ClientStateException("no streaming enabled");

        try
        {
            // IOException and EndOfStreamException from the stream reach the caller unwrapped;
            // only RequestFailedException is wrapped.
            return streamClient.receiveData();
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException("receive stream data failed", ex);
        }
    }

    /**
     * setting the player time
     *
     * @param startTime
     * @param channelMask
     * @throws MdrException
     */
    public void setPlayerTime(long startTime, int channelMask) throws MdrException
    {
        try
        {
            // No state guard here, and the state is left unchanged. The first argument is 0, and
            // the time is converted to a file time before sending.
            commandClient.searchArchive(0, channelMask, FileTime.fromDateTime(startTime).getFileTime());
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * wrapper for establish connection overloaded call
     */
    public synchronized void establishConnection(String userid, String userpasswd) throws ConnectionError,
            EndOfStreamException, IOException, ProtocolException
    {
        // Delegates with dumping off; monitors are reentrant, so the nested synchronized call on
        // the same object proceeds.
        establishConnection(userid, userpasswd, false);
    }

    // ==========================

    public void ptzGoToPreset(int channel, int preset) throws MdrException
    {
        try
        {
            // The PTZ methods have no state guard and do not change the state; errors are wrapped
            // in a cause-only ConnectionException.
            commandClient.ptzGoToPreset(channel, preset);
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * Stores a preset for the channel on the device through the command client, with the same
     * error wrapping as ptzGoToPreset.
     */
    public void ptzSetPreset(int channel, int preset) throws MdrException
    {
        try
        {
            commandClient.ptzSetPreset(channel, preset);
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    // ==========================

    // fields
    private String           host;                                              // Mdr Host
    /**
     * Both ports are fixed at construction and read only by establishConnection.
     */
    private int              commandPort;                                       // Mdr command port
    private int              streamPort;                                        // Mdr stream port
    /**
     * Changed by establishConnection, disconnect and the live, playback and stop methods.
     */
    private ClientState      clientState      = ClientState.NOT_CONNECTED;      // Initial NOT_CONNECTED
    /**
     * Used only when the command client is constructed.
     */
    private int              nChannels;                                         // Number of channels for MDR

    /**
     * Raw sockets are kept apart from the clients so disconnect can close them even when the
     * clients use dump wrappers.
     */
    private SocketConnection commandConnection = null;                          // Command Socket Connection
    private SocketConnection streamConnection  = null;                          // Stream Socket Connection

    /**
     * Set after the command socket opens, so during establishConnection it is non-null before the
     * stream objects exist.
     */
    private CommandClient    commandClient     = null;                          // Command client
    private StreamClient     streamClient      = null;                          // Stream client

    /**
     * stopping all ptz devices
     * @throws MdrException
     */
    public void ptzStopAll() throws MdrException
    {
        try
        {
            // Stops PTZ motion through the command client; the state is unchanged and failures are
            // wrapped.
            commandClient.ptzStopAll();
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    /**
     * sending ping
     * @throws MdrException
     */
    public synchronized void ping() throws MdrException{
        try {
            // Unlike the PTZ methods, ping checks for a missing command client and then does
            // nothing instead of throwing.
            if (commandClient != null)
                commandClient.ping();
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }
    /**
     * setting ptz params
     * @param ptzControl
     * @param channel
     * @throws MdrException
     */
    public void ptz(CommandClient.PTZControl ptzControl, int channel) throws MdrException
    {
        try
        {
            // ptzControl is passed unchanged together with the channel.
            commandClient.ptz(ptzControl, channel);
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    /**
     * stopping of selected ptz
     * @param channel
     * @throws MdrException
     */
    public void ptzStop(int channel) throws MdrException
    {
        try
        {
            commandClient.ptzStop(channel);
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    /**
     * checking whether ptz control is requested for any channel
     * @return
     */
    public boolean isPtzControlRequestedForAnyChannel()
    {
        // Delegates with no state check or exception wrapping; the answer comes from the command
        // client.
        return commandClient.isPtzControlRequestedForAnyChannel();
    }

    /**
     * Takes month before year but passes them to the command client as year, month, and returns
     * the raw RecDay rather than a day list.
     */
    public RecDay searchRecDay(int month, int year) throws MdrException
    {
        try
        {
            return commandClient.searchRecDay(year, month);
        }
        catch (IOException ex)
        {
            throw new ConnectionException(ex);
        }
        catch (RequestFailedException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    /**
     * Turns pinging back on after establishConnection switched it off; exceptions pass through
     * unwrapped, unlike the other delegating methods.
     */
    public void pingOn() throws IOException, RequestFailedException
    {
        commandClient.pingOn();
    }
}
