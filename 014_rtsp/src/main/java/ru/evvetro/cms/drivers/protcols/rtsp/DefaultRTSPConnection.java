/*
 * An HttpCore client connection whose response parser accepts RTSP/1.0 status lines instead of
 * HTTP ones. Its public version constant is also the version RTSPRequest puts on every request
 * line.
 */
package ru.evvetro.cms.drivers.protcols.rtsp;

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

public class DefaultRTSPConnection extends DefaultHttpClientConnection {

	public static final ProtocolVersion protcolVersion = new ProtocolVersion("RTSP", 1, 0);

	@Override
	protected HttpMessageParser<HttpResponse> createResponseParser(SessionInputBuffer buffer,
			HttpResponseFactory responseFactory, HttpParams params) {
		// BasicLineParser checks the status line against this protocol name, so a reply such as
		// RTSP/1.0 200 OK parses as a normal response.
		LineParser parser = new BasicLineParser(new ProtocolVersion("RTSP", 1, 0));
		return (HttpMessageParser) new DefaultHttpResponseParser(buffer, parser, responseFactory, params);
	}
}
