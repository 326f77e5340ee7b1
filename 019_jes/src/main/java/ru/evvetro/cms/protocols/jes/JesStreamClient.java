/*
 * Reads JES frames from a multipart byte stream and hands each body to a subclass through
 * readBody. readFrame checks the boundary and skips four text lines. readFrameWithoutPreheader
 * then parses a JesHeader and passes its body length on. The read methods are synchronized because
 * they share one JesHeader.
 */
package ru.evvetro.cms.protocols.jes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;

public abstract class JesStreamClient<T> {
	private final byte[] boundary;
	private final byte[] preheaderBoundary;
	private JesHeader jesHeader;
	private DataInputStream ios;
	protected int portId;

	public JesStreamClient(InputStream ios, String boundary, int portId) {
		this.ios = new DataInputStream(ios);
		// "--" is prepended, so a boundary of abc is matched as the bytes --abc.
		this.boundary = ("--".concat(boundary)).getBytes();
		this.preheaderBoundary = new byte[this.boundary.length];
		this.jesHeader = new JesHeader();
		this.portId = portId;
	}

	/**
	 * Leaves stream and boundary null, so only readFrame(DataInputStream) works with this
	 * constructor.
	 */
	public JesStreamClient() {
		this.ios = null;
		this.boundary = null;
		this.preheaderBoundary = null;
		this.jesHeader = new JesHeader();
	}

	public long last = 0;

	public synchronized T readFrame() throws IOException,
			ClientProtocolException {
		ios.readFully(preheaderBoundary, 0, boundary.length);
		if (!Arrays.equals(boundary, preheaderBoundary))
			throw new ClientProtocolException(
					"Boundary not found in jes stream");
		skipLineInStream(ios);
		skipLineInStream(ios);
		skipLineInStream(ios);
		skipLineInStream(ios);
		return readFrameWithoutPreheader();
	}

	public synchronized T readFrame(DataInputStream ios) throws IOException {
		jesHeader.readFrom(ios);
		return readBody(ios, jesHeader.getBodyLength(), jesHeader);
	}

	public synchronized T readFrameWithoutPreheader() throws IOException,
			ClientProtocolException {
		jesHeader.readFrom(ios);
		return readBody(ios, jesHeader.getBodyLength(), jesHeader);
	}

	protected abstract T readBody(DataInputStream stream, int length,
			JesHeader header) throws ClientProtocolException, IOException;

	/**
	 * Consumes through the next CR LF pair or to end of stream and returns the count, e.g.
	 * "ab\r\n" gives 4; a bare LF does not end the line.
	 */
	private static int skipLineInStream(InputStream in) throws IOException {
		int skipped = 0;
		boolean previousWasR = false;
		int ch;
		while ((ch = in.read()) != -1) {
			skipped++;
			if (ch == '\r') {
				previousWasR = true;
			} else if (ch == '\n' && previousWasR) {
				break;
			} else {
				previousWasR = false;
			}
		}
		return skipped;
	}

}
