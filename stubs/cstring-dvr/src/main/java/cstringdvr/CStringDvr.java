/* Stand-in for a C-String DVR (not the device): answers on 127.0.0.1 what CMS's C-String client sends.
 * Command socket: 8-byte little-endian headers (cmdHigh u16, cmdLow u16, dataSize i32) + body: login (then the
 * site and firmware infos), health info, live channel mask, audio, PTZ (logged), playback play/FF/FB/stop, the
 * day mask, the per-minute record map and the event list. Stream socket (paired with the command socket that
 * logged in last): type i32 + size i32, then a 77-byte DbHeader and H.264 (Annex B) for video, or 4 bytes and
 * a 164-byte IMA ADPCM block (a 440 Hz tone) for audio. Times are DVR-local (UTC + the default time zone).
 * Its computed archive: every channel recorded up to now, with motion in minutes 20-24 of every hour (a motion
 * event at hh:20:00). Optionally answers discovery ("ctring" on UDP) with its address and ports. */
package cstringdvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

import nadateldvr.Pictures;

public class CStringDvr {
	public static final int FRAME_MS = 100, DISCOVERY_PORT = 2001;
	static final long FILETIME_1970 = 116444736000000000L;
	private static final int[] STEPS = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50,
			55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
			544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
			3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
			18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	private static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
	private final String login, password;
	private final int channels;
	private final InetAddress address = InetAddress.getLoopbackAddress();
	private ServerSocket command, stream;
	private DatagramSocket discovery;

	public CStringDvr(String login, String password, int channels) {
		this.login = login;
		this.password = password;
		this.channels = channels;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		CStringDvr dvr = new CStringDvr(arg(args, 2, "admin"), arg(args, 3, "1111"), Integer.parseInt(arg(args, 4, "16")));
		dvr.start(Integer.parseInt(arg(args, 0, "5920")), Integer.parseInt(arg(args, 1, "5921")));
		if (args.length > 5)
			dvr.startDiscovery(InetAddress.getByName(args[5]), DISCOVERY_PORT);
		System.out.println("C-String DVR stand-in on 127.0.0.1:" + dvr.getCommandPort() + "/" + dvr.getStreamPort());
		Thread.currentThread().join(); // its threads are daemons: serve until killed
	}

	private static String arg(String[] args, int i, String def) {
		return args.length > i ? args[i] : def;
	}

	/** Listens on 127.0.0.1 (0 = any free port). */
	public CStringDvr start(int commandPort, int streamPort) throws IOException {
		command = new ServerSocket(commandPort, 50, address);
		stream = new ServerSocket(streamPort, 50, address);
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!command.isClosed()) {
					try {
						daemon(new Session(command.accept()));
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		return this;
	}

	public int getCommandPort() {
		return command.getLocalPort();
	}

	public int getStreamPort() {
		return stream.getLocalPort();
	}

	public void stop() throws IOException {
		command.close();
		stream.close();
		if (discovery != null)
			discovery.close();
	}

	/** Answers discovery requests on address:port with 127.0.0.1 and its ports. */
	public CStringDvr startDiscovery(InetAddress on, int port) throws IOException {
		discovery = new DatagramSocket(new InetSocketAddress(on, port));
		daemon(new Runnable() {
			@Override
			public void run() {
				byte[] request = new byte[16];
				while (!discovery.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(request, request.length);
						discovery.receive(packet);
						if (!new String(request, 0, packet.getLength(), "US-ASCII").equals("ctring"))
							continue;
						ByteBuffer reply = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN);
						reply.put(address.getHostAddress().getBytes("US-ASCII")).position(32);
						reply.put("00:1E:4E:12:34:56".getBytes("US-ASCII")).position(64);
						reply.putInt(getCommandPort()).putInt(getStreamPort()).putInt(0x50);
						discovery.send(new DatagramPacket(reply.array(), 76, packet.getSocketAddress()));
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		return this;
	}

	private static Thread daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "C-String DVR");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	static long localNow() {
		long now = System.currentTimeMillis();
		return now + TimeZone.getDefault().getOffset(now);
	}

	/** Per-minute record status of a DVR-local time: '_' none, 'M' motion, 'C' continuous. */
	static byte record(long local) {
		long minute = local / 60000 % 60;
		return (byte) (local > localNow() ? '_' : minute >= 20 && minute < 25 ? 'M' : 'C');
	}

	/** A calendar over DVR-local times (UTC fields of local milliseconds). */
	private static Calendar day(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c;
	}

	private class Session implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private Socket streamSocket;
		private OutputStream streamOut;
		private Thread video, audio;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] header = new byte[8];
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					byte[] body = new byte[h.getInt(4)];
					in.readFully(body);
					if (!command(h.getShort(0) & 0xFFFF, h.getShort(2) & 0xFFFF, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)))
						break;
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				video = stop(video);
				audio = stop(audio);
				close(streamSocket);
				close(socket);
			}
		}

		private void close(Socket s) {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
			}
		}

		/** Answers one command; false to close the session. */
		private boolean command(int high, int low, ByteBuffer body) throws IOException {
			switch (high) {
			case 0x0100:
				String id = text(body, 0, 16), pass = text(body, 16, 16);
				int result = !login.equals(id) ? 0x0102 : !password.equals(pass) ? 0x0103 : 0x0101;
				send(0x0100, result, null);
				if (result != 0x0101) {
					System.out.println("LOGIN refused: " + id);
					return false;
				}
				send(0x1000, 0, ByteBuffer.allocate(64).put("C-String DVR stand-in".getBytes("US-ASCII")));
				send(0x1002, 0, ByteBuffer.allocate(8).put("1.0".getBytes("US-ASCII")));
				synchronized (stream) {
					stream.setSoTimeout(15000);
					streamSocket = stream.accept();
					streamOut = streamSocket.getOutputStream();
				}
				return true;
			case 0x2000:
				if (low == 0x2001)
					send(0x2000, 0x2001, health());
				return true;
			case 0x0700:
				live((1 << channels) - 1);
				return true;
			case 0x0701:
				live(low);
				return true;
			case 0x0800:
				audio = stop(audio);
				System.out.println(low == 0x0811 ? "AUDIO off" : "AUDIO channel " + (low - 0x0801));
				if (low != 0x0811)
					audio = startAudio();
				return true;
			case 0x0400:
				System.out.println("PTZ 0x" + Integer.toHexString(low) + " channel " + body.getInt(0)
						+ (body.remaining() > 4 ? " preset " + body.getInt(4) : ""));
				return true;
			case 0x0500:
				return search(low, body);
			case 0x5000:
			case 0x5001:
				return true;
			default:
				System.out.println("Command 0x" + Integer.toHexString(high) + "/0x" + Integer.toHexString(low));
				return true;
			}
		}

		private ByteBuffer health() {
			ByteBuffer health = ByteBuffer.allocate(116).order(ByteOrder.LITTLE_ENDIAN);
			health.putInt(1);
			for (int ch = 0; ch < 16; ch++)
				health.put((byte) (ch < channels ? 1 : 0));
			health.position(116 - 16).put("1.0".getBytes()).position(116 - 8);
			health.putInt(0).putInt((int) (localNow() / 1000));
			return health;
		}

		private boolean search(int low, ByteBuffer body) throws IOException {
			switch (low) {
			case 0x0501:
			case 0x0503:
			case 0x0504:
				int skip = Math.max(1, body.getInt(0)), mask = body.getInt(4);
				long from = (body.getLong(8) - FILETIME_1970) / 10000;
				video = stop(video);
				System.out.println("PLAY " + (low == 0x0504 ? "backward " : "") + "x" + skip + " channels 0x" + Integer.toHexString(mask));
				if (from / FRAME_MS * FRAME_MS > localNow())
					send(0x0500, 0x0502, null);
				else
					video = startVideo(1, mask, from / FRAME_MS * FRAME_MS, low == 0x0501 ? 1 : low == 0x0503 ? skip : -skip);
				return true;
			case 0x0502:
				video = stop(video);
				send(0x0500, 0x0502, null);
				return true;
			case 0x0509:
				Calendar d = day(body.getShort(0), body.getShort(2), 1);
				int month = d.get(Calendar.MONTH), days = 0;
				for (; d.get(Calendar.MONTH) == month; d.add(Calendar.DAY_OF_MONTH, 1))
					if (record(d.getTimeInMillis()) != '_')
						days |= 1 << d.get(Calendar.DAY_OF_MONTH) - 1;
				send(0x0500, 0x0509, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(days));
				return true;
			case 0x0510:
				long midnight = day(body.getShort(0), body.getShort(2), body.getShort(4)).getTimeInMillis();
				ByteBuffer map = ByteBuffer.allocate(channels * 1440);
				for (int ch = 0; ch < channels; ch++)
					for (int minute = 0; minute < 1440; minute++)
						map.put(record(midnight + minute * 60000L));
				send(0x0500, 0x0510, map);
				return true;
			case 0x0511:
				int events = body.getInt(0);
				long begin = (body.getLong(8) - FILETIME_1970) / 10000, end = (body.getLong(16) - FILETIME_1970) / 10000;
				send(0x0500, 0x0502, null);
				ByteBuffer list = ByteBuffer.allocate(2000 * 16).order(ByteOrder.LITTLE_ENDIAN);
				// a motion event at hh:20:00 of every recorded hour; its time in the high dword, DVR-local seconds
				for (long t = (begin + 2399999) / 3600000 * 3600000 + 1200000; (events & 2) != 0 && t <= end
						&& record(t) != '_' && list.hasRemaining(); t += 3600000)
					list.putInt(0).putInt(2).putLong(t / 1000 << 32);
				send(0x0500, 0x0511, list);
				return true;
			default:
				System.out.println("Search command 0x" + Integer.toHexString(low));
				return true;
			}
		}

		private void live(int mask) {
			video = stop(video);
			System.out.println("LIVE channels 0x" + Integer.toHexString(mask));
			if (mask != 0)
				video = startVideo(0, mask, 0, 0);
		}

		/** Streams the channels of mask: live (type 0) or played back (type 1) from local time at speed. */
		private Thread startVideo(final int type, final int mask, final long from, final int speed) {
			return daemon(new Runnable() {
				@Override
				public void run() {
					Pictures[] pictures = new Pictures[16];
					try {
						for (long t = from; !Thread.currentThread().isInterrupted(); t += (long) speed * FRAME_MS) {
							if (type == 0)
								t = localNow();
							while (t > localNow())
								Thread.sleep(FRAME_MS);
							for (int ch = 0; ch < channels; ch++) {
								if ((mask >> ch & 1) == 0)
									continue;
								if (pictures[ch] == null)
									pictures[ch] = new Pictures(ch);
								// the pictures show the clock of the default time zone: they get the UTC time
								byte[] unit = pictures[ch].encode(t - TimeZone.getDefault().getOffset(t), speed < 0);
								ByteBuffer frame = ByteBuffer.allocate(8 + 77).order(ByteOrder.LITTLE_ENDIAN);
								frame.putInt(type).putInt(unit.length).putInt((int) (t % 1000)).putInt((int) (t / 1000));
								frame.putShort((short) ch).put((byte) 1).putShort((short) 1).putShort((short) 0)
										.put((byte) (record(t) == 'M' ? 2 : 0)).put((byte) 2).put((byte) 1).put((byte) (1000 / FRAME_MS))
										.put((byte) (Pictures.isKey(unit) ? 0 : 1)).put((byte) 0).putInt(0).putInt(unit.length);
								frame.position(8 + 49);
								frame.put(("CH" + (ch + 1)).getBytes("US-ASCII"));
								streamWrite(frame.array(), unit);
							}
							Thread.sleep(FRAME_MS);
						}
					} catch (IOException e) {
						// the client went away
					} catch (InterruptedException e) {
						// stopped
					}
				}
			});
		}

		/** Sends 164-byte IMA ADPCM blocks (321 samples at 8 kHz) of a 440 Hz tone. */
		private Thread startAudio() {
			return daemon(new Runnable() {
				@Override
				public void run() {
					int predicted = 0, index = 0;
					long n = 0;
					try {
						while (!Thread.currentThread().isInterrupted()) {
							ByteBuffer block = ByteBuffer.allocate(8 + 168).order(ByteOrder.LITTLE_ENDIAN);
							block.putInt(2).putInt(168).putInt((int) (localNow() / 1000));
							int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 8000));
							block.putShort((short) sample).put((byte) index).put((byte) 0);
							predicted = sample;
							for (int i = 0; i < 320; i++) {
								int diff = (int) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 8000)) - predicted;
								int step = STEPS[index], code = diff < 0 ? 8 : 0, delta = step >> 3;
								diff = Math.abs(diff);
								for (int bit = 4; bit > 0; bit >>= 1, step >>= 1)
									if (diff >= step) {
										code |= bit;
										diff -= step;
										delta += step;
									}
								predicted = Math.max(-32768, Math.min(32767, predicted + ((code & 8) != 0 ? -delta : delta)));
								index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
								if (i % 2 == 0)
									block.put((byte) code);
								else
									block.put(block.position() - 1, (byte) (block.get(block.position() - 1) | code << 4));
							}
							streamWrite(block.array(), new byte[0]);
							Thread.sleep(40);
						}
					} catch (IOException e) {
						// the client went away
					} catch (InterruptedException e) {
						// stopped
					}
				}
			});
		}

		private Thread stop(Thread thread) {
			if (thread != null) {
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return null;
		}

		private void streamWrite(byte[] head, byte[] data) throws IOException {
			synchronized (this) {
				streamOut.write(head);
				streamOut.write(data);
				streamOut.flush();
			}
		}

		private void send(int high, int low, ByteBuffer body) throws IOException {
			int length = body == null ? 0 : body.position();
			ByteBuffer message = ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN);
			message.putShort((short) high).putShort((short) low).putInt(length);
			if (body != null)
				message.put(body.array(), 0, length);
			synchronized (out) {
				out.write(message.array());
				out.flush();
			}
		}
	}

	private static String text(ByteBuffer body, int offset, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = offset; i < offset + length && i < body.limit() && body.get(i) != 0; i++)
			text.append((char) body.get(i));
		return text.toString();
	}
}
