package ru.evvetro.cms.drivers.common.nadatel.protocol.connection;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

/**
 * httpcore's socket buffer that can also look at the next byte without consuming it ('$' starts an
 * interleaved RTP packet, 'R' an RTSP response): the byte observed is handed out again by the next read.
 */
public class NadatelSocketInputBuffer extends SocketInputBuffer {

	private int observed = -1;

	public NadatelSocketInputBuffer(Socket socket, int buffersize, HttpParams params) throws IOException {
		super(socket, buffersize, params);
	}

	/** The next byte (0..255), or -1 at the end of the stream, left to be read. */
	public int observe() throws IOException {
		// Only one byte is held; repeated observe calls return it without reading any further.
		if (observed == -1) {
			observed = super.read();
		}
		return observed;
	}

	@Override
	public int read() throws IOException {
		int b = observe();
		// Clearing the byte after handing it out lets the next call read from the stream again.
		observed = -1;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (observed == -1 || len == 0) {
			return super.read(b, off, len);
		}
		// A held byte is returned alone even if more are buffered; callers must loop for the rest.
		b[off] = (byte) read();
		return 1;
	}

	@Override
	public int readLine(CharArrayBuffer charbuffer) throws IOException {
		if (observed == -1) {
			return super.readLine(charbuffer);
		}
		int first = read();
		// A held newline is an empty line on its own.
		if (first == '\n') {
			return 0;
		}
		int start = charbuffer.length();
		charbuffer.append((char) first);
		int rest = super.readLine(charbuffer);
		// A held CR followed only by LF or end of stream is an empty line, so the CR is dropped.
		if (first == '\r' && rest <= 0) {
			charbuffer.setLength(start);
			return 0;
		}
		// The count includes the held byte: 'R' then "TSP/1.0 200 OK" returns 15, that is 1 + 14.
		return rest == -1 ? 1 : rest + 1;
	}

	@Override
	public boolean isDataAvailable(int timeout) throws IOException {
		return observed != -1 || super.isDataAvailable(timeout);
	}

	@Override
	public int length() {
		return super.length() + (observed == -1 ? 0 : 1);
	}
}
