/*
 * Checks the RTSP connection and RTP header parsing. The first test sends a DESCRIBE over a
 * loopback socket to a thread that acts as the server and reads the body of the server's answer.
 * The second feeds a fixed RTP packet to RTPPacketHeader.
 */
package ru.evvetro.cms.drivers.protcols.rtsp;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.params.BasicHttpParams;
import org.junit.Test;

import ru.evvetro.cms.drivers.protcols.rtsp.data.RTPPacketHeader;
import ru.evvetro.cms.drivers.protcols.rtsp.requests.DescribeRequest;
import ru.evvetro.cms.drivers.protcols.rtsp.response.DescribeResponse;

public class RTSPConnectionTest {

	@Test
	public void describeRequestAndResponseOverSocket() throws Exception {
		// The body is ASCII, so its length in characters equals its length in bytes, which is what
		// Content-Length must give.
		final String sdp = "v=0\r\nm=video 0 RTP/AVP 96\r\n";
		// Written by the peer thread and read after peer.join(). The join makes the writes visible
		// to the test thread.
		final String[] requestLine = new String[2];
		try (ServerSocket server = new ServerSocket(0)) {
			// The peer reads the request line, skips headers up to the empty line while keeping
			// the CSeq one, and then answers once.
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					requestLine[0] = in.readLine();
					// The empty line ends the request headers; a connection closed early would
					// give null here.
					for (String line; !(line = in.readLine()).isEmpty();)
						if (line.startsWith("CSeq")) requestLine[1] = line;
					OutputStream out = s.getOutputStream();
					// The answer echoes CSeq 3, the sequence number the DescribeRequest was built
					// with.
					out.write(("RTSP/1.0 200 OK\r\nCSeq: 3\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp).getBytes("US-ASCII"));
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			peer.start();
			DefaultRTSPConnection con = new DefaultRTSPConnection();
			con.bind(new Socket("127.0.0.1", server.getLocalPort()), new BasicHttpParams());
			con.sendRequestHeader(new DescribeRequest("rtsp://127.0.0.1/live", 3));
			// Pushes the request onto the socket; without it the peer could wait for bytes that
			// never arrive.
			con.flush();
			// DescribeResponse reads the status, the headers and the Content-Length body from the
			// connection.
			assertEquals(sdp, new DescribeResponse(con).getDescribe());
			// Waits for the peer to finish before the socket is closed and its captured lines are
			// checked.
			peer.join();
			con.close();
		}
		assertEquals("DESCRIBE rtsp://127.0.0.1/live RTSP/1.0", requestLine[0]);
		assertEquals("CSeq: 3", requestLine[1]);
	}

	@Test
	public void rtpHeaderWithCsrcAndExtension() throws Exception {
		byte[] packet = { (byte) 0x99, (byte) 0xE0, 0x01, 0x02, 0, 0, 0x10, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
				0, 0, 0, 7, 0, 1, 0, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		RTPPacketHeader header = new RTPPacketHeader();
		ByteArrayInputStream in = new ByteArrayInputStream(packet);
		// Reads only the header from the stream, leaving the rest in place.
		header.read(in);
		assertEquals(2, header.getVersion());
		assertTrue(header.getX());
		assertTrue(header.getM());
		assertEquals(96, header.getPayload());
		assertEquals(0x0102, header.getSequenceNumber());
		assertEquals(0x1000, header.getTimeStamp());
		// The SSRC is compared as the long 0xFFFFFFFEL, so it must come back as an unsigned value.
		assertEquals(0xFFFFFFFEL, header.getSsrc());
		assertArrayEquals(new long[] { 7 }, header.getCsrc());
		// After the 28 header bytes, the stream sits on the trailing payload byte 9.
		assertEquals(28, header.getLength());
		assertEquals(9, in.read());
	}
}
