/*
 * Drives one RTSP session over a shared NadatelRTSPConnection. Each method builds a request,
 * stamps it with the next CSeq, and then either reads the reply header or leaves the reply for a
 * later call. A usual order is options, describe, setupVideo (which swaps the locally chosen
 * session id for the server's), and then play. After play, getParameter or getPlaybackParameter
 * send a text/parameters body and getParameterResponse reads its reply. Locally chosen session ids
 * are kept in a static set so that concurrent senders do not pick the same one.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelRTSPConnection;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.NadatelRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelResponse;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.DescribeRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.GetParameterRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.OptionsRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.PlayRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.RTSPRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.SetupRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.TearDownRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.response.DescribeResponse;

public class NadatelRTSPSender {

	/**
	 * Session ids currently held by any sender in this JVM; every access locks on the set itself.
	 */
	private static final Set<Integer> sessionIds = new HashSet<Integer>();

	private final NadatelRTSPConnection connection;
	private final String address;
	private int sessionId;
	/**
	 * Shared starting point for CSeq values, raised by 2000 for each new sender without any lock.
	 */
	private static int CSeqBase = 19953;
	private int CSeq;
	private int channel;

	public NadatelRTSPSender(NadatelRTSPConnection connection, String address) {
		this.connection = connection;
		// The first sender starts somewhere in 19953..29952, and the next one draws from
		// 21953..31952.
		CSeq = CSeqBase + (int) (Math.random() * 10000);
		CSeqBase += 2000; // следующей записи присвоим еще +2000
		this.address = address;
		generateSessionId();
	}

	public void options() throws HttpException, IOException, NadatelProtocolException {
		OptionsRequest options = new OptionsRequest("rtsp://111.111.111.111", (CSeq++));
		sendRequest(options);
		receiveResponse();
	}

	public DescribeResponse describeLive() throws HttpException, IOException {
		// DescribeResponse parses the reply straight from the connection, with no 2xx check here;
		// channel is 0 until setChannel is called.
		DescribeRequest options = new DescribeRequest("rtsp://111.111.111.111/Live/Channel=" + channel, (CSeq++));
		sendRequest(options);
		return new DescribeResponse(connection);
	}

	public DescribeResponse describePlayback() throws HttpException, IOException {
		DescribeRequest options = new DescribeRequest("rtsp://111.111.111.111/Playback/Channel=" + channel, (CSeq++));
		sendRequest(options);
		return new DescribeResponse(connection);
	}

	public void setupVideo() throws HttpException, IOException, NadatelProtocolException {
		SetupRequest setup = new SetupRequest("rtsp://111.111.111.111:5445/" + address + "/video", (CSeq++));
		// Video is interleaved on channels 0-1 of the TCP connection, and audio uses 2-3.
		setup.addTransport("RTP/AVP/TCP;unicast;interleaved=0-1");
		sendRequest(setup);
		HttpResponse receiveResponse = receiveResponse();
		// Takes the part of the Session header before the first ';', so "4711;timeout=60" gives
		// 4711; a missing header or a non-numeric value throws.
		int serverSessionId = Integer.valueOf(receiveResponse.getFirstHeader("Session").getValue().split(";")[0]);
		// The local id leaves the shared set before it is overwritten, because releaseSessionId
		// works on whatever sessionId currently holds.
		releaseSessionId();
		sessionId = serverSessionId;
	}

	public void setupAudio() throws HttpException, IOException, NadatelProtocolException {
		SetupRequest setup = new SetupRequest("rtsp://111.111.111.111:5445/" + address + "/audio", (CSeq++));
		setup.addTransport("RTP/AVP/TCP;unicast;interleaved=2-3");
		sendRequest(setup);
		receiveResponse();
	}

	public void playRequest() throws HttpException, IOException, NadatelProtocolException {
		PlayRequest play = new PlayRequest(address + "/Live/Channel=" + channel, (CSeq++));
		play.addRange("ntp=0.000-");
		// Sends the server's id only if setupVideo ran first; otherwise the locally generated one
		// goes out.
		play.addSession(String.valueOf(sessionId));
		sendRequest(play);
		receiveResponse();
	}


	public void playRequestPlayback() throws HttpException, IOException, NadatelProtocolException {
		PlayRequest play = new PlayRequest(address + "/Playback/Channel=" + channel, (CSeq++));
		play.addRange("ntp=0.000-");
		play.addSession(String.valueOf(sessionId));
		sendRequest(play);
		receiveResponse();
	}


	public void getParameter(NadatelRequest requestBody) throws HttpException, IOException, NadatelProtocolException {
		GetParameterRequest request = new GetParameterRequest("rtsp://111.111.111.111/Live/Channel=" + channel, (CSeq++));
		request.addContentType("text/parameters");
		request.addSession(String.valueOf(sessionId));
		request.setContent(requestBody.getContent());
		// Header and body are written and flushed, but no reply is read, so getParameterResponse
		// must follow before any other call that reads a reply.
		connection.sendRequestHeader(request);
		connection.sendRequestEntity(request);
		connection.flush();
	}

	public void getPlaybackParameter(NadatelRequest requestBody) throws NadatelProtocolException, HttpException, IOException {
		GetParameterRequest request = new GetParameterRequest("rtsp://111.111.111.111/Playback/Channel=" + channel, (CSeq++));
		request.addContentType("text/parameters");
		request.addSession(String.valueOf(sessionId));
		request.setContent(requestBody.getContent());
		connection.sendRequestHeader(request);
		connection.sendRequestEntity(request);
		connection.flush();
	}

	public void tearDown() throws HttpException, IOException {
		TearDownRequest request = new TearDownRequest("rtsp://111.111.111.111/", (CSeq++));
		connection.sendRequestHeader(request);
		connection.flush();
	}

	public void getParameterResponse(NadatelResponse nadatelResponse) throws HttpException, IOException, NadatelProtocolException {
		HttpResponse response = receiveResponse();

		// The body is read only when Content-Length is present, so the amount to read is always
		// known.
		if (response.getFirstHeader("Content-Length") == null) {
			throw new NadatelProtocolException("Get parameter request content-length not found");
		}
		connection.receiveResponseEntity(response);
		nadatelResponse.read(response.getEntity().getContent());
	}

	public void sendRequest(RTSPRequest request) throws HttpException, IOException {
		connection.sendRequestHeader(request);
		connection.flush();
	}

	private HttpResponse receiveResponse() throws HttpException, IOException, NadatelProtocolException {
		HttpResponse response = connection.receiveResponseHeader();

		// Integer division keeps only the status class: 200 and 204 give 2 and pass, while 302 and
		// 454 give 3 and 4 and throw.
		if (response.getStatusLine().getStatusCode() / 100 != 2) {
			throw new NadatelProtocolException("Http status code not expected : " + response.getStatusLine());
		}

		return response;
	}

	private void generateSessionId() {
		synchronized (sessionIds) {
			do {
				//будем генерировать сессии начиная с 1000 выше
				sessionId = (int) (Math.random() * 6000 + 1000);
			} while (sessionIds.contains(sessionId));

			sessionIds.add(sessionId);
		}
	}

	public void releaseSessionId() {
		synchronized (sessionIds) {
			sessionIds.remove(sessionId);
		}
	}

	public void setChannel(int channelId) {
		this.channel = channelId;
	}

	public int getSessionId() {
		return this.sessionId;
	}
}
