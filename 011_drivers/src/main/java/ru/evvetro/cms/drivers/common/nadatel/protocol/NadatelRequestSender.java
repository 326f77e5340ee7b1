/*
 * Turns device commands into parameter bodies and hands them to a single NadatelRTSPSender. Every
 * body is built with the same session id and encryption setting. Login, live, audio, MAC,
 * channel-name and keep-alive bodies go to the live channel URL via getParameter. Calendar,
 * timebar, image search and playback keep-alive bodies go to the playback URL via
 * getPlaybackParameter. No send method reads a reply, so each one must be paired with a
 * getResponse call that parses the reply into a NadatelResponse.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol;

import java.io.IOException;

import org.apache.http.HttpException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.AudioRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.ChannelNameRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.GetCalendarDataRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.GetTimebarDataRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.KeepAliveRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.LiveRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.LoginRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.MACRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.SearchImageRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelResponse;

public class NadatelRequestSender {
	private final NadatelRTSPSender rtspSender;
	/**
	 * A copy fixed at construction, so a later change of the sender's id, such as the one
	 * setupVideo makes, is not seen here.
	 */
	private int sessionId;
	/**
	 * Stays NONE because nothing in this class assigns it again, and every body is built with this
	 * value.
	 */
	private Encryption encryption = Encryption.NONE;
	
	public NadatelRequestSender(NadatelRTSPSender rtspSender, int sessionId) {
		this.rtspSender = rtspSender;
		this.sessionId = sessionId;
	}

	public void loginLiveRequest(String login, String pass) throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new LoginRequest(login, pass, sessionId, encryption));
	}

	public void loginPlaybackRequest(String login, String pass) throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getPlaybackParameter(new LoginRequest(login, pass, sessionId, encryption));
	}

	public void liveRequest(LiveRequest.Command command) throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new LiveRequest(command, sessionId, encryption));
	}

	public void audioRequest(AudioRequest.AlarmOut lastAlarmOutCode) throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new AudioRequest(lastAlarmOutCode, sessionId, encryption));
	}

	public void macRequest() throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new MACRequest(sessionId, encryption));
	}

	public void channelName() throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new ChannelNameRequest(sessionId, encryption));
	}

	public void keepAlive() throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameter(new KeepAliveRequest(sessionId, encryption));
	}

	public void getCalendarDate(int year, int month) throws NadatelProtocolException, HttpException, IOException {
		rtspSender.getPlaybackParameter(new GetCalendarDataRequest(year, month, sessionId, encryption));
	}

	public void getTimebarDate(int year, int month, int day) throws NadatelProtocolException, HttpException, IOException {
		rtspSender.getPlaybackParameter(new GetTimebarDataRequest(year, month, day, sessionId, encryption));
	}

	public void searchImage(int beginTime, SearchImageRequest.Command command, boolean isSeek, boolean isFrameOnly, long channelsMask) throws NadatelProtocolException, HttpException, IOException {
		rtspSender.getPlaybackParameter(new SearchImageRequest(beginTime, command, isSeek, isFrameOnly, channelsMask, sessionId, encryption));
	}

	/**
	 * Reads the reply to the last body sent; it throws if the status is not 2xx or the
	 * Content-Length header is missing.
	 */
	public void getResponse(NadatelResponse nadatelResponse) throws HttpException, IOException, NadatelProtocolException {
		rtspSender.getParameterResponse(nadatelResponse);
	}

	public void keepAlivePlayback() throws NadatelProtocolException, HttpException, IOException {
		// Sends the same body as keepAlive, but to the playback URL instead of the live one.
		rtspSender.getPlaybackParameter(new KeepAliveRequest(sessionId, encryption));
	}

}
