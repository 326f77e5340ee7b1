/*
 * Runs one RTSP session with a Nadatel DVR over a single socket. connect opens the socket, binds
 * the connection and creates the two senders. login or playbackLogin then runs the handshake, and
 * liveRequest or searchImage starts the stream. The DVR mixes RTP packets, which begin with '$'
 * (0x24), into the same stream as RTSP responses. So every reader (both getResponse methods and
 * readFrame) turns packets that arrive before a response into frames and queues them in
 * framesQueue, and readFrame hands queued frames out first. Failures in login, playbackLogin and
 * channelName call disconnect, which nulls the session objects, so connect must run again before
 * any further call.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelRTSPConnection;
import ru.evvetro.cms.drivers.common.nadatel.protocol.connection.NadatelSocketInputBuffer;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.LiveRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.SearchImageRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.ChannelNameResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.KeepAliveResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.LiveResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.LoginResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelResponse;
import ru.evvetro.cms.drivers.common.nadatel.protocol.response.NadatelUnknowResponseReceiver;

public class NadatelClient {
	private static final Logger logger = LoggerFactory.getLogger(NadatelClient.class);
	
	protected final String host;
	protected final int port;
	
	protected Socket socket;
	protected NadatelRTSPConnection connection;
	protected NadatelRTSPSender rtspSender;
	protected NadatelRequestSender requestSender;
	
	protected final String address;
	
	protected NadatelRTPtoFrame rtpToFrame;
	/**
	 * A concurrent queue because readFrame and the getResponse methods run without the object
	 * lock, while the synchronized methods add to it through getResponse.
	 */
	protected final Queue<Frame> framesQueue;//TODO: MemoryPool
	
	protected int channelId;
	protected int frames;
	
	/** Longest wait for the DVR's next bytes, ms */
	private static final int READ_TIMEOUT = 3000;

	public NadatelClient(String host, int port) {
		super();
		this.host = host;
		this.port = port;
		this.address = new StringBuilder("rtsp://").append(host).toString();
		framesQueue = new ConcurrentLinkedQueue<>();
	}

	/**
	 * Opens the socket at once; the channel is kept for the login methods. Unknown-host and I/O
	 * errors both come out as DeviceException.
	 */
	public synchronized void connect(int channel, int sessionId) throws DeviceException {
		try {
			frames = 0;
			this.channelId = channel;
			
			socket = new Socket(host, port);
			connection = new NadatelRTSPConnection();
			
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT); // its readers expect SocketTimeoutException: a silent socket held them
			connection.bind(socket, params);
			
			rtspSender = new NadatelRTSPSender(connection, address);
			rtspSender.setChannel(channel);
			
			requestSender = new NadatelRequestSender(rtspSender, sessionId);
		} catch (UnknownHostException e) {
			throw new DeviceException(e);
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}
	
	public synchronized void connect(int channelId) throws DeviceException {
		connect(channelId, generateSessionId());
	}
	
	/**
	 * Math.random() is in [0, 1), so the cast gives 0..9999 and the id is in 1234..11233.
	 */
	private int generateSessionId() {
		return 1234 + (int) (Math.random() * 10000);
	}
	
	/**
	 * The steps must run in this order on one connection. Any failure, including one raised while
	 * reading the login reply, closes the session before it is rethrown as DeviceException.
	 */
	public synchronized void login(String login, String password) throws DeviceException {
		try {
			rtspSender.setChannel(channelId);
			rtspSender.options();
			rtspSender.describeLive();
			rtspSender.setupVideo();
			requestSender.loginLiveRequest(login, password);
			LoginResponse rp = new LoginResponse();
			rtspSender.getParameterResponse(rp);
		} catch (HttpException e) {
			disconnect();
			throw new DeviceException(e);
		} catch (IOException e) {
			disconnect();
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			disconnect();
			throw new DeviceException(e);
		}
	}
	
	/**
	 * Same sequence as login, but with the playback describe step and the playback login request.
	 */
	public synchronized void playbackLogin(String login, String password) throws DeviceException {
		try {
			rtspSender.setChannel(channelId);
			rtspSender.options();
			rtspSender.describePlayback();
			rtspSender.setupVideo();
			requestSender.loginPlaybackRequest(login, password);
			LoginResponse rp = new LoginResponse();
			rtspSender.getParameterResponse(rp);
		} catch (HttpException e) {
			disconnect();
			throw new DeviceException("Device IO Exception", e);
		} catch (IOException e) {
			disconnect();
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			disconnect();
			throw new DeviceException(e);
		}
	}
	
	public synchronized void liveRequest() throws HttpException, IOException, NadatelProtocolException {
		rtpToFrame = new NadatelRTPtoFrame();
		requestSender.liveRequest(LiveRequest.Command.STOP);
		getResponse(new LiveResponse());//TODO: Response CODE!
		rtspSender.playRequest();
		requestSender.liveRequest(LiveRequest.Command.START);
		getResponse(new LiveResponse());//TODO: Response CODE!
	}
	
	/**
	 * Only the first searchImage call with a command other than PM_STOP sends the playback play
	 * request; this flag stays false afterwards.
	 */
	protected boolean needToPlaybackRequest = true;
	
	/**
	 * Every call waits until a searchImageTransfer reply arrives, skipping other replies. A
	 * command other than PM_STOP also clears waitKeepAliveResponse, so later keepAlivePlayback
	 * calls return without reading their replies.
	 */
	public synchronized void searchImage(int date, SearchImageRequest.Command cmd, boolean isSeek, boolean isFrameOnly, long channelsMask) throws NadatelProtocolException, HttpException, IOException {
		rtpToFrame = new NadatelRTPtoFrame();
		if (cmd != SearchImageRequest.Command.PM_STOP) {
			if (needToPlaybackRequest) {
				rtspSender.playRequestPlayback();
				needToPlaybackRequest = false;
			}
			requestSender.searchImage(date, cmd, isSeek, isFrameOnly, channelsMask);
			getResponse(NadatelResponseType.searchImageTransfer);
			waitKeepAliveResponse.set(false);
		} else {
			requestSender.searchImage(date, cmd, isSeek, isFrameOnly, channelsMask);
			getResponse(NadatelResponseType.searchImageTransfer);
		}
	}
	
	/**
	 * Reads exactly one RTSP response into r. Any RTP packets ahead of it are converted first, and
	 * the frames that result get an empty event array and are queued.
	 */
	public void getResponse(NadatelResponse r) throws IOException, HttpException, NadatelProtocolException {
		NadatelSocketInputBuffer sib = connection.getSessionInputBuffer();
		
		if (rtpToFrame == null) {
			rtpToFrame = new NadatelRTPtoFrame();
		}
		
		// '$' starts an interleaved RTP packet; queue frames until the RTSP response arrives
		while (sib.observe() == 0x24) {
			Frame frame = rtpToFrame.readPacket(sib);
			if (frame != null) {
				frame.setEvents(new LiveEvent[0]);
				framesQueue.add(frame);
			}
		}
		
		HttpResponse resp = connection.receiveResponseHeader();
		connection.receiveResponseEntity(resp);
		
		r.read(resp.getEntity().getContent());
	}
	
	/**
	 * Loops until a reply of the given type arrives. Replies of any other type are parsed by
	 * NadatelUnknowResponseReceiver and dropped, except that each keep-alive reply consumed here
	 * lowers keepAliveRequests by one.
	 */
	public void getResponse(NadatelResponseType responseType) throws IOException, HttpException, NadatelProtocolException {
		NadatelSocketInputBuffer sib = connection.getSessionInputBuffer();
		
		if (rtpToFrame == null) {
			rtpToFrame = new NadatelRTPtoFrame();
		}
		
		NadatelResponseType receivedResponseType = null;
		
		while (true) {
			if (sib.observe() == 0x24) {
				Frame frame = rtpToFrame.readPacket(sib);
				if (frame != null) {
					frame.setEvents(new LiveEvent[0]);
					framesQueue.add(frame);
				}
				continue;
			}
			// neither RTP data nor an "RTSP" response line: dump the next bytes
			if (sib.observe() != (byte) 'R') {
				// Ten bytes are read and printed in hex to stdout, then a response header is still
				// expected at the new position.
				byte[] toRead = new byte[10];
				connection.getSessionInputBuffer().read(toRead);
				for (byte b : toRead) {
					System.out.printf("%02X:", b);
				}
				System.out.println();
			}
			
			HttpResponse resp = connection.receiveResponseHeader();
			connection.receiveResponseEntity(resp);
			
			InputStream is = resp.getEntity().getContent();
			
			NadatelResponse r = NadatelUnknowResponseReceiver.receive(is);
			receivedResponseType = r.type;
			if (receivedResponseType == NadatelResponseType.keepAlive) {
				keepAliveRequests.decrementAndGet();
			}
			if (responseType == receivedResponseType) {
				return;
			}
		}
	}
	
	public synchronized String channelName() throws DeviceException {
		try {
			requestSender.channelName();
			ChannelNameResponse rp = new ChannelNameResponse();
			getResponse(rp);
			return rp.getName();
		} catch (HttpException e) {
			disconnect();
			throw new DeviceException(e);
		} catch (IOException e) {
			disconnect();
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			disconnect();
			throw new DeviceException(e);
		}
	}
	
	/**
	 * Blocks until a reply is read; frames arriving before it are queued for readFrame.
	 */
	public synchronized KeepAliveResponse keepAlive() throws HttpException, IOException, NadatelProtocolException {
		requestSender.keepAlive();
		KeepAliveResponse r = new KeepAliveResponse();
		getResponse(r);
		return r;
	}
	
	/**
	 * Starts true. searchImage clears it and waitKeepAliveResponse(boolean) sets it;
	 * keepAlivePlayback reads it to decide whether to block for a reply.
	 */
	protected AtomicBoolean waitKeepAliveResponse = new AtomicBoolean(true);
	/**
	 * Counts playback keep-alives whose replies have not been read yet: raised on send, lowered
	 * wherever a keep-alive reply is consumed.
	 */
	protected AtomicInteger keepAliveRequests = new AtomicInteger(0);
	
	/**
	 * With waiting off, the counter goes from 0 to 1 and null is returned; the reply is consumed
	 * later by readFrame or getResponse(type), which lowers it back to 0. With waiting on, the
	 * increment and decrement cancel out.
	 */
	public synchronized KeepAliveResponse keepAlivePlayback() throws HttpException, IOException, NadatelProtocolException {
		requestSender.keepAlivePlayback();
		keepAliveRequests.incrementAndGet();
		if (waitKeepAliveResponse.get()) {
			KeepAliveResponse r = new KeepAliveResponse();
			getResponse(r);
			keepAliveRequests.decrementAndGet();
			return r;
		}
		return null;
	}
	
	/**
	 * Sends a keep-alive without reading its reply and only prints errors, so the reply is left
	 * for the next reader to consume.
	 */
	public synchronized void keepAliveRequest() {
		try {
			requestSender.keepAlive();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NadatelProtocolException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queued frames are returned first. Otherwise packets are read until one yields a frame;
	 * timestamp, SPS, PPS and fragment packets yield null. Any byte other than '$' is taken as the
	 * start of a keep-alive reply, which is read and lowers keepAliveRequests.
	 */
	public Frame readFrame() throws IOException, HttpException, NadatelProtocolException {
		if (!framesQueue.isEmpty()) {
			return framesQueue.poll();
		}
		
		NadatelSocketInputBuffer sib = connection.getSessionInputBuffer();
		
		if (rtpToFrame == null) {
			rtpToFrame = new NadatelRTPtoFrame();
		}
		
		Frame frame = null;
		
		do {
			if (sib.observe() == 0x24/*frame*/) {
				frame = rtpToFrame.readPacket(sib);
			} else {
				KeepAliveResponse r = new KeepAliveResponse();
				getResponse(r);
				keepAliveRequests.decrementAndGet();
			}
		} while (frame == null);
		frame.setEvents(new LiveEvent[0]);
		return frame;
	}
	
	public synchronized void clearQueue() {
		framesQueue.clear();
	}
	
	/**
	 * Teardown errors are logged and the close still runs; I/O errors are logged, not thrown. The
	 * session id is released while rtspSender is still set, and then every session reference is
	 * nulled.
	 */
	public synchronized void disconnect() {
		try {
			try {
				if (rtspSender != null) {
					rtspSender.tearDown();
				}
			} catch (HttpException e) {
				logger.error(new StringBuilder("While teardown error from ").append(host).append(":").append(port).toString(), e);
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			logger.error(new StringBuilder("While disconnect error from ").append(host).append(":").append(port).toString(), e);
		}
		if (rtspSender != null) {
			rtspSender.releaseSessionId();
		}
		socket = null;
		connection = null;
		rtspSender = null;
		rtpToFrame = null;
		requestSender = null;
	}

	/**
	 * Needs a connected session: rtspSender is null before connect and after disconnect.
	 */
	public void setChannel(int channel) {
		this.rtspSender.setChannel(channel);
	}

	public NadatelRTSPSender getRtspSender() {
		return rtspSender;
	}

	public void setRtspSender(NadatelRTSPSender rtspSender) {
		this.rtspSender = rtspSender;
	}

	public NadatelRequestSender getRequestSender() {
		return requestSender;
	}

	public void setRequestSender(NadatelRequestSender requestSender) {
		this.requestSender = requestSender;
	}
	
	public NadatelSocketInputBuffer getSessionInputBuffer() {
		// Needs a connected session, as connection is null before connect and after disconnect.
		return connection.getSessionInputBuffer();
	}

	public synchronized void waitKeepAliveResponse(boolean isWait) {
		waitKeepAliveResponse.set(isWait);
	}
}
