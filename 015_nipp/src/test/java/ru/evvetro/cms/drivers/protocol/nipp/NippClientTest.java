/*
 * Tests NippClient's authentication exchange over a real loopback socket pair. Before each test a
 * server socket is opened, the client side connects to it, and the accepted socket plays the
 * device. Each test closes all three sockets afterwards. reply writes a packed authentication
 * reply to the device side, so replies are queued before the client asks.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.connection.socket.SocketConnection;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.evvetro.cms.drivers.protocol.nipp.data.AuthenticationResult;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

public class NippClientTest {
	private ServerSocket server;
	private Socket device;
	private NippClient client;

	@Before
	public void connect() throws Exception {
		// Backlog 1 on loopback is enough for the single connection made next. Connecting before
		// accept works because the connection waits in the backlog.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
		device = server.accept();
		client = new NippClient(new SocketConnection(socket));
	}

	@After
	public void close() throws Exception {
		client.getConnection().close();
		device.close();
		server.close();
	}

	/** An authentication reply (NIPP_AUTH_RES) of the given protocol version. */
	private void reply(int major, int minor, int result) throws Exception {
		// The packed reply is 4 + 4 + 2 + 2 + 4 = 16 bytes, which is the length written second.
		BinaryPacker p = new BinaryPacker(NippSession.NIPP_BYTE_ORDER);
		p.packInt(0x00020000);
		p.packInt(16);
		p.packUnsignedShort(major);
		p.packUnsignedShort(minor);
		p.packInt(result);
		// Written before the client asks, so it waits in the socket for the next read.
		device.getOutputStream().write(p.toBinary().toByteArray());
	}

	@Test
	public void authenticationRequestIsPackedAndItsReplyUnpacked() throws Exception {
		// Result 1 must map to SUCCESS, for a reply of version 3.4.
		reply(3, 4, 1);
		assertEquals(AuthenticationResult.SUCCESS, client.authenticationRequest("root", "pw"));

		// The request is 4 + 4 + 2 + 2 + 32 + 32 + 4 = 80 bytes, matching the length field checked
		// next.
		byte[] sent = new byte[80];
		new DataInputStream(device.getInputStream()).readFully(sent);
		BinaryUnpacker u = new BinaryUnpacker(new Binary(sent), NippSession.NIPP_BYTE_ORDER);
		assertEquals(0x00010000, u.unpackInt());
		assertEquals(80, u.unpackInt());
		assertEquals(3, u.unpackUnsignedShort());
		assertEquals(4, u.unpackUnsignedShort());
		// Login and password each sit in a fixed 32-byte C-string buffer.
		assertEquals("root", u.unpackCStringBuf(32));
		assertEquals("pw", u.unpackCStringBuf(32));
		assertEquals(0, u.unpackInt());
		// Nothing may follow the 80 bytes.
		assertEquals(0, u.available());
	}

	@Test
	public void repliesOfUnsupportedVersionsAreRejected() throws Exception {
		// The versions are tried in this order, and the replies are queued in the same order.
		int[][] versions = { { 3, 2 }, { 3, 1 }, { 3, 3 }, { 3, 5 }, { 2, 4 }, { 3, 4 } };
		// All six replies are queued at once. The test then relies on each request consuming
		// exactly one reply, accepted or rejected, so replies and requests stay in step.
		for (int[] v : versions)
			reply(v[0], v[1], 3);
		for (int[] v : versions) {
			// A version is accepted only when the major is 3 and the minor is 2 to 4. For example,
			// 3.5 and 2.4 are rejected, while 3.2 and 3.4 are accepted.
			boolean supported = v[0] == 3 && v[1] >= 2 && v[1] <= 4;
			try {
				// Result 3 must come back as NOT_REQUIRED when the version is accepted.
				assertEquals(AuthenticationResult.NOT_REQUIRED, client.authenticationRequest("root", "root"));
				assertTrue(v[0] + "." + v[1] + " accepted", supported);
			} catch (RequestFailedException e) {
				assertFalse(v[0] + "." + v[1] + " rejected", supported);
				// A rejected version must fail with an InvalidUnitReceivedException as the cause.
				assertTrue(e.getCause() instanceof InvalidUnitReceivedException);
			}
		}
	}
}
