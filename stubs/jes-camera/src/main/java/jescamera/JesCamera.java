/* Stand-in for a JES IP camera (not the device): answers on 127.0.0.1 what CMS's JES client sends.
 * HTTP with a Basic-auth challenge: /asp-get/fwsvrinf.asp, /cgi-bin/fwstream.cgi (multipart stream of
 * computed JES frames), /cgi-bin/fwptzctr.cgi (204, logged), the configuration pages fw{cam,dio,ptz,vmd}get.asp
 * and /cgi-bin/admin/fw{cam,dio,ptz,vmd}set.cgi (Properties in CP1251, keeping what was set);
 * and JES discovery on UDP (a 480-byte reply with its model, firmware, address and HTTP port). */
package jescamera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class JesCamera implements HttpHandler {
	public static final int DISCOVERY_PORT = 51000;
	private static final String BOUNDARY = "jesb";
	private static final String MDMASK = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
	/** set keys that the pages report under another name */
	private static final String[][] ALIASES = { { "PTZLINEMODE", "UART_LINE_MODE" },
			{ "PTZBAUDRATEIDX", "UART_BAUDRATE_IDX" }, { "PTZCTLMODE", "PTZ_CTL_MODE" }, { "VIDEOFORMAT", "VIDEO_FORMAT_CFG" } };
	private static final Charset CP1251 = Charset.forName("CP1251");
	private final InetAddress address = InetAddress.getLoopbackAddress();
	private final String login, password, model;
	private final Map<String, Map<String, String>> pages = new LinkedHashMap<String, Map<String, String>>();
	/** PtzCode/PtzParm pairs received, e.g. "0x00000107/0x00000001" */
	public final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private DatagramSocket discovery;

	public JesCamera(String login, String password, String model) {
		this.login = login;
		this.password = password;
		this.model = model;
		for (int port = 0; port < 2; port++)
			page("cam" + port, "FWMODID=0", "PORTID=" + port, "CAMNAME=CAM" + (port + 1), "INSTALLED=1", "AUDIOINSTALLED=0",
					"COLORMODE=0", "QUALITY=2", "IMGSIZE=" + (2 - port), "HUE=0", "SATURATION=0", "CONTRAST=0", "BRIGHTNESS=0",
					"SHARPNESS=0", "SWDELAY=0", "FRAMERATE=25", "AUTODETECT=0", "TIMESTAMP=1", "MDENABLE=0", "MDSENS=0",
					"MDMASK=" + MDMASK, "GOPVALUE=25", "CBRVALUE=4", "CODECTYPE=" + port * 2, "RATESELECT=0");
		page("dio", "FWMODID=0", "DICOUNT=1", "DOCOUNT=1", "DINAME0=DI1", "DONAME0=DO1", "DITYPE0=0", "DOTYPE0=0", "DI_DATA=0", "DO_DATA=0");
		page("ptz", "PTZINSTCOUNT=1", "PTZPORTCOUNT=1", "PTZDEVICEID=1", "UART_LINE_MODE=0", "UART_BAUDRATE_IDX=3",
				"PTZ_CTL_MODE=0", "PTZBASEADDR0=1", "PTZINSTFLAG0=0x01");
		page("vmd", "NUM_OF_CAM=1", "NUM_OF_DI=1", "NUM_OF_DO=1", "VIDEO_FORMAT=0", "FWMODID=0", "VIDEO_FORMAT_CFG=0",
				"OPTIONFLAG=0x00", "KEYSTREAM=0", "CAMCOUNT=2", "CAMINSTFLAG=0x03", "CAMNAME0=CAM1", "CAMNAME1=CAM2",
				"IMGSIZE0=2", "IMGSIZE1=1", "CODECTYPE0=0", "CODECTYPE1=2", "INSTALLED0=1", "INSTALLED1=1", "FRAMERATE=0", "FRAMERATE0=25",
				"FRAMERATE1=25", "TIMESTAMP=1", "FRAMESKIPCOUNT=0", "AUDIOINSTALLED=0");
	}

	public static void main(String[] args) throws IOException {
		JesCamera camera = new JesCamera(arg(args, 1, "root"), arg(args, 2, "root"), arg(args, 3, "MDC-i4270C"));
		camera.start(Integer.parseInt(arg(args, 0, "8080"))).startDiscovery(DISCOVERY_PORT);
		System.out.println("JES camera stand-in on 127.0.0.1:" + camera.getPort() + ", discovery on UDP " + DISCOVERY_PORT);
	}

	private static String arg(String[] args, int i, String def) {
		return args.length > i ? args[i] : def;
	}

	private void page(String name, String... lines) {
		Map<String, String> page = new LinkedHashMap<String, String>();
		for (String line : lines)
			page.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		pages.put(name, page);
	}

	/** Starts the HTTP side on 127.0.0.1:port (0 = any free port). */
	public JesCamera start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", this).setAuthenticator(new BasicAuthenticator("JES") {
			@Override
			public boolean checkCredentials(String user, String pass) {
				return login.equals(user) && password.equals(pass);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized String get(String page, String key) {
		return pages.get(page).get(key);
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (discovery != null)
			discovery.close();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (pair.indexOf('=') > 0)
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		try {
			if (path.equals("/asp-get/fwsvrinf.asp")) {
				reply(exchange, "VSMMODEL0=\"0x0001\"\r\nVSMNAME0=\"" + model + "\"\r\n");
			} else if (path.equals("/cgi-bin/fwstream.cgi")) {
				stream(exchange);
			} else if (path.equals("/cgi-bin/fwptzctr.cgi")) {
				ptz.add(query.get("PtzCode") + "/" + query.get("PtzParm"));
				System.out.println("PTZ " + query);
				exchange.sendResponseHeaders(204, -1);
			} else if (path.matches("/asp-get/fw(cam|dio|ptz|vmd)get\\.asp")) {
				reply(exchange, read(pageName(path.substring(11, 14), query)));
			} else if (path.matches("/cgi-bin/admin/fw(cam|dio|ptz|vmd)set\\.cgi")) {
				write(pageName(path.substring(17, 20), query), query);
				System.out.println("SET " + path + " " + query);
				reply(exchange, "RESULT=OK\r\n");
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private static String pageName(String kind, Map<String, String> query) {
		return kind.equals("cam") ? "cam" + ("1".equals(query.get("PortId")) ? 1 : 0) : kind;
	}

	private synchronized String read(String page) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : pages.get(page).entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
		return text.toString();
	}

	/** Keeps each set value under the key its page reports: upper case, aliases, hex only where the page has hex. */
	private synchronized void write(String page, Map<String, String> query) {
		Map<String, String> values = pages.get(page);
		for (Map.Entry<String, String> e : query.entrySet()) {
			String key = e.getKey().toUpperCase(), value = e.getValue();
			for (String[] alias : ALIASES)
				if (alias[0].equals(key))
					key = alias[1];
			String old = values.get(key);
			if (value.startsWith("0x") && (old == null || !old.startsWith("0x")))
				value = String.valueOf(Long.parseLong(value.substring(2), 16));
			if (!key.equals("FWCGIVER"))
				values.put(key, value);
		}
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(CP1251);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=windows-1251");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void stream(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		Frames frames = new Frames();
		try {
			while (true) {
				long now = System.currentTimeMillis();
				byte[] frame = frames.next(now);
				out.write(("--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + frame.length
						+ "\r\n\r\n").getBytes("US-ASCII"));
				out.write(frame);
				out.flush();
				Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - now)));
			}
		} catch (IOException e) {
			// the client went away
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Answers JES discovery requests on 127.0.0.1:port with its own address and HTTP port. */
	public JesCamera startDiscovery(int port) throws IOException {
		discovery = new DatagramSocket(new InetSocketAddress(address, port));
		Thread thread = new Thread("JES discovery") {
			@Override
			public void run() {
				byte[] request = new byte[64];
				while (!discovery.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(request, request.length);
						discovery.receive(packet);
						if (packet.getLength() < 28 || request[0] != 'S' || request[1] != 'F' || request[2] != 'J')
							continue;
						byte[] reply = discoveryReply();
						discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** 480 bytes, little endian: "SFJ\0", length u16, model char[32] at 28, firmware char[32] at 60, IPv4 at 92, HTTP port u16 at 96. */
	private byte[] discoveryReply() {
		ByteBuffer reply = ByteBuffer.allocate(480).order(ByteOrder.LITTLE_ENDIAN);
		reply.put("SFJ".getBytes(CP1251)).put((byte) 0).putShort((short) 480);
		reply.position(28);
		reply.put(model.getBytes(CP1251));
		reply.position(60);
		reply.put("1.0.0-standin".getBytes(CP1251));
		reply.position(92);
		reply.put(address.getAddress()).putShort((short) getPort());
		return reply.array();
	}
}
