/* Stand-in for a Nadatel MDR-i016 DVR (not the device): answers on 127.0.0.1 what CMS's Nadatel client sends.
 * RTSP/1.0 over TCP, one socket per channel: OPTIONS, DESCRIBE (Live|Playback)/Channel=n, SETUP, PLAY, TEARDOWN,
 * and GET_PARAMETER whose bodies are "UMSC" messages (little endian): login, channel name, live start/stop,
 * keep-alive, search image (playback), calendar and timebar. Video goes as interleaved RTP on the same socket:
 * a timestamp packet (channel 1), then single-NAL H.264 packets (channel 0), SPS, PPS and IDR first.
 * Its computed archive: every channel recorded minutes 0-49 of every hour, up to now. */
package nadateldvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class NadatelDvr {
	public static final int CHANNELS = 16, FRAME_MS = 100, RECORDED_MINUTES = 50;
	private static final long NTP_OFFSET = 2208988800L;
	private final String login, password;
	/** playback sockets by the session id of their messages, then by channel */
	private final Map<Integer, Client[]> sessions = new ConcurrentHashMap<Integer, Client[]>();
	private ServerSocket server;
	private int sessionIds = 4711;

	public NadatelDvr(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		NadatelDvr dvr = new NadatelDvr(args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "1111");
		dvr.start(args.length > 0 ? Integer.parseInt(args[0]) : 5445);
		System.out.println("Nadatel MDR-i016 stand-in on 127.0.0.1:" + dvr.getPort());
		Thread.currentThread().join(); // its threads are daemons: serve until killed
	}

	/** Listens on 127.0.0.1:port (0 = any free port). */
	public NadatelDvr start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("Nadatel DVR") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						new Thread(new Client(server.accept()), "Nadatel DVR client").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private static long local(long t) {
		return t + TimeZone.getDefault().getOffset(t);
	}

	static boolean recorded(long t) {
		return t <= System.currentTimeMillis() && local(t) / 60000 % 60 < RECORDED_MINUTES;
	}

	/** The nearest recorded time from t on in the direction of play, -1 if none. */
	static long nextRecorded(long t, boolean forward) {
		long now = System.currentTimeMillis();
		if (!forward)
			t = Math.min(t, now);
		if (recorded(t))
			return t;
		long hour = t - local(t) % 3600000;
		t = forward ? hour + 3600000 : hour + RECORDED_MINUTES * 60000 - FRAME_MS;
		return t <= now ? t : -1;
	}

	private static Calendar day(int seconds) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(seconds * 1000L);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** Bit d-1 set for each day d of the month of t that has records. */
	static int dayMask(int seconds) {
		Calendar day = day(seconds);
		int mask = 0, month = day.get(Calendar.MONTH);
		for (day.set(Calendar.DAY_OF_MONTH, 1); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1))
			if (recorded(day.getTimeInMillis()))
				mask |= 1 << day.get(Calendar.DAY_OF_MONTH) - 1;
		return mask;
	}

	private static int speed(int cmd) {
		switch (cmd) {
		case 3: case 11: return 2;
		case 12: return 4;
		case 13: return 8;
		case 15: return 16;
		case 2: return -1;
		case 8: return -2;
		case 9: return -4;
		case 10: return -8;
		case 14: return -16;
		case 17: return -32;
		default: return 1;
		}
	}

	private class Client implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private int channel, session;
		private boolean playback;
		private Thread stream;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				String line;
				while ((line = readLine(in)) != null) {
					if (line.isEmpty())
						continue;
					Map<String, String> headers = new HashMap<String, String>();
					for (String h; (h = readLine(in)) != null && !h.isEmpty();)
						headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
					byte[] body = new byte[headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0];
					in.readFully(body);
					String[] request = line.split(" ");
					if (!request(request[0], request[1], headers.get("CSeq"), body))
						break;
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				stopStream();
				if (session != 0 && sessions.get(session) != null)
					sessions.get(session)[channel] = null;
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		private String readLine(DataInputStream in) throws IOException {
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != '\n';) {
				if (c < 0)
					return null;
				if (c != '\r')
					line.append((char) c);
			}
			return line.toString();
		}

		/** Answers one request; false to close the connection. */
		private boolean request(String method, String uri, String cseq, byte[] body) throws IOException {
			if (uri.contains("/Channel=")) {
				channel = Integer.parseInt(uri.substring(uri.indexOf("/Channel=") + 9).trim());
				playback = uri.contains("/Playback/");
			}
			if (method.equals("DESCRIBE")) {
				String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=MDR-i016\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n";
				send(reply(cseq, "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n") + sdp);
			} else if (method.equals("SETUP")) {
				send(reply(cseq, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: " + nextSessionId() + ";timeout=60\r\n"));
			} else if (method.equals("OPTIONS") || method.equals("PLAY")) {
				send(reply(cseq, ""));
			} else if (method.equals("GET_PARAMETER")) {
				return message(cseq, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
			} else if (method.equals("TEARDOWN")) {
				stopStream();
			}
			return true;
		}

		private String reply(String cseq, String headers) {
			return "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n";
		}

		private boolean message(String cseq, ByteBuffer in) throws IOException {
			int signal = in.get(8), sessionId = in.getInt(12);
			ByteBuffer reply = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
			boolean open = true;
			switch (signal) {
			case 0x10:
				int error = !login.equals(text(in, 16)) ? -2 : !password.equals(text(in, 36)) ? -3 : 0;
				if (error != 0)
					System.out.println("LOGIN refused: " + error);
				reply.put((byte) error).put((byte) 0).put((byte) 12).put((byte) CHANNELS).put((byte) 1).put((byte) 0)
						.putShort((short) 80).put(new byte[4]).put(name("MDR-i016", 20));
				open = error == 0;
				if (open && playback) {
					session = sessionId;
					if (!sessions.containsKey(session))
						sessions.put(session, new Client[CHANNELS]);
					sessions.get(session)[channel] = this;
				}
				break;
			case 0x37:
				reply.put(name("CH" + (channel + 1), 128));
				break;
			case 0x16:
				int start = in.get(16);
				System.out.println("LIVE channel " + channel + (start == 1 ? " start" : " stop"));
				reply.put((byte) start).put(new byte[3]);
				send(cseq, 0x18, sessionId, reply);
				if (start == 1)
					startStream(System.currentTimeMillis(), 0);
				else
					stopStream();
				return true;
			case 0x13:
				reply.put(new byte[24]);
				break;
			case 0x19:
				return search(cseq, sessionId, in.getInt(16) * 1000L, in.get(24), in.getLong(28));
			case 0x21:
				reply.put(new byte[4]).putInt(dayMask(in.getInt(16)));
				break;
			case 0x23:
				long begin = day(in.getInt(16)).getTimeInMillis();
				Calendar end = day(in.getInt(16));
				end.add(Calendar.DAY_OF_MONTH, 1);
				reply.put(new byte[4]).putInt((int) (begin / 1000)).putInt((int) (end.getTimeInMillis() / 1000));
				for (int i = 0; i < 750; i++) {
					long t = begin + i * 120000L;
					reply.put((byte) (t < end.getTimeInMillis() && recorded(t) ? 1 : 0));
				}
				break;
			default:
				System.out.println("Unknown message 0x" + Integer.toHexString(signal));
				return true;
			}
			send(cseq, signal + 1, sessionId, reply);
			return open;
		}

		private boolean search(String cseq, int sessionId, long time, int cmd, long mask) throws IOException {
			Client[] clients = sessions.get(sessionId);
			System.out.println("SEARCH " + cmd + " from " + time + " channels " + Long.toHexString(mask));
			for (Client client : clients == null ? new Client[0] : clients)
				if (client != null)
					client.stopStream();
			int speed = speed(cmd);
			long start = nextRecorded(time, speed > 0);
			ByteBuffer reply = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			reply.put((byte) (cmd != 0 && start < 0 ? -5 : cmd)).put(new byte[3]);
			send(cseq, 0x20, sessionId, reply);
			if (cmd == 0 || cmd == 16 || start < 0 || clients == null)
				return true;
			for (int ch = 0; ch < CHANNELS; ch++)
				if ((mask >> ch & 1) != 0 && clients[ch] != null)
					clients[ch].startStream(start, speed);
			return true;
		}

		private int nextSessionId() {
			synchronized (NadatelDvr.this) {
				return sessionIds++;
			}
		}

		private void send(String cseq, int signal, int sessionId, ByteBuffer body) throws IOException {
			ByteBuffer message = ByteBuffer.allocate(16 + body.position()).order(ByteOrder.LITTLE_ENDIAN);
			message.put("UMSC".getBytes("US-ASCII")).putInt(message.capacity()).put((byte) signal).put((byte) 1)
					.put((byte) 12).put((byte) 0).putInt(sessionId).put(body.array(), 0, body.position());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(reply(cseq, "Content-Type: text/parameters\r\nContent-Length: " + message.capacity() + "\r\n")
					.getBytes("US-ASCII"));
			reply.write(message.array());
			send(reply.toByteArray());
		}

		private void send(String text) throws IOException {
			send(text.getBytes("US-ASCII"));
		}

		private void send(byte[] data) throws IOException {
			synchronized (out) {
				out.write(data);
				out.flush();
			}
		}

		/** One interleaved RTP packet: '$', channel, length (big endian), RTP header, payload. */
		private void rtp(int interleaved, int seq, long time, long ssrc, byte[] payload) throws IOException {
			ByteBuffer packet = ByteBuffer.allocate(16 + payload.length);
			packet.put((byte) '$').put((byte) interleaved).putShort((short) (12 + payload.length));
			packet.put((byte) 0x80).put((byte) 96).putShort((short) seq).putInt((int) (time * 90)).putInt((int) ssrc).put(payload);
			send(packet.array());
		}

		/** Streams this channel from time on: live (speed 0) or played back at speed (negative: backward). */
		synchronized void startStream(final long from, final int speed) {
			stopStream();
			stream = new Thread("Nadatel DVR stream " + channel) {
				@Override
				public void run() {
					Pictures pictures = new Pictures(channel);
					int seq = 0;
					try {
						for (long t = from; !isInterrupted(); t += (long) speed * FRAME_MS) {
							if (speed == 0)
								t = System.currentTimeMillis();
							else if ((t = nextRecorded(t, speed > 0)) < 0)
								break;
							rtp(1, seq++, t, t / 1000 + NTP_OFFSET, ByteBuffer.allocate(4).putInt((int) (t % 1000 * 1000)).array());
							for (byte[] nal : Pictures.nals(pictures.encode(t, speed < 0)))
								rtp(0, seq++, t, 1, nal);
							sleep(FRAME_MS);
						}
					} catch (IOException e) {
						// the client went away
					} catch (InterruptedException e) {
						// stopped
					}
				}
			};
			stream.setDaemon(true);
			stream.start();
		}

		synchronized void stopStream() {
			if (stream == null)
				return;
			stream.interrupt();
			try {
				stream.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			stream = null;
		}
	}

	private static String text(ByteBuffer in, int offset) {
		StringBuilder text = new StringBuilder();
		for (int i = offset; i < offset + 20 && in.get(i) != 0; i++)
			text.append((char) in.get(i));
		return text.toString();
	}

	private static byte[] name(String name, int length) {
		byte[] field = new byte[length];
		System.arraycopy(name.getBytes(), 0, field, 0, name.length());
		return field;
	}
}
