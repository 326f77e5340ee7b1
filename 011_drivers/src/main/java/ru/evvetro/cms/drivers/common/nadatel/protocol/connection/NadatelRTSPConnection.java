/*
 * Adapts the HttpCore client connection to RTSP. Replies are parsed with a line parser set to the
 * RTSP/1.0 version. The input buffer created when a socket is bound is kept so that callers can
 * read from it directly.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.connection;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.impl.io.DefaultHttpResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.params.HttpParams;

public class NadatelRTSPConnection extends DefaultHttpClientConnection {

	public static final ProtocolVersion protcolVersion = new ProtocolVersion("RTSP", 1, 0);

	private NadatelSocketInputBuffer sessionInputBuffer;

	@Override
	protected HttpMessageParser<HttpResponse> createResponseParser(final SessionInputBuffer buffer, final HttpResponseFactory responseFactory, final HttpParams params) {
		LineParser parser = new BasicLineParser(new ProtocolVersion("RTSP", 1, 0));
		// The RTSP protocol version lets the parser accept status lines such as "RTSP/1.0 200 OK"
		// in place of HTTP ones.
		return (HttpMessageParser) new DefaultHttpResponseParser(buffer, parser, responseFactory, params);
	}

	protected SessionInputBuffer createSessionInputBuffer(Socket socket, int buffersize, HttpParams params) throws IOException {
		this.sessionInputBuffer = new NadatelSocketInputBuffer(socket, buffersize, params);
		return sessionInputBuffer;
	}

	/**
	 * Returns null until a socket has been bound, since the buffer is only created then.
	 */
	public NadatelSocketInputBuffer getSessionInputBuffer() {
		return sessionInputBuffer;
	}
}
