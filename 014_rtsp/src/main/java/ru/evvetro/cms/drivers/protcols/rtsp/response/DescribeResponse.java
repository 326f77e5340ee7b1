/*
 * The constructor reads a DESCRIBE response from an open connection: first the headers, then
 * exactly Content-Length bytes of body, decoded to a string with the platform default charset. A
 * missing or negative Content-Length is rejected with ProtocolException before the entity is read.
 * A non-numeric value throws NumberFormatException.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.response;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;

public class DescribeResponse {

	private String describe;

	public DescribeResponse(HttpClientConnection httpCon) throws HttpException, IOException {
		HttpResponse response = httpCon.receiveResponseHeader();
		Header lenHeader = response.getFirstHeader("Content-Length");
		if (lenHeader == null) {
			throw new ProtocolException("Missing Content-Length, status: " + response.getStatusLine());
		}
		int len = Integer.valueOf(lenHeader.getValue());
		if (len < 0) {
			throw new ProtocolException("Invalid Content-Length: " + len);
		}
		httpCon.receiveResponseEntity(response);
		response.getEntity().getContent();
		InputStream is = response.getEntity().getContent();
		describe = new String(readBody(is, len));
	}

	private static byte[] readBody(InputStream is, int len) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buf.length));
		int remaining = len;
		// Loops because read may return fewer bytes than asked for. For example, len 10000 needs
		// at least two reads, of up to 8192 and 1808 bytes. A stream that ends early throws
		// EOFException.
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public String getDescribe() {
		return describe;
	}

}
