/*
 * Holds one TCP connection to an HTTP server and sends GET and POST requests over it in turn, each
 * carrying Basic credentials. The constructor connects the socket, then sets up parameters,
 * request interceptors and a context, and binds an HttpCore connection to the socket. httpGet and
 * httpPost both go through executeRequest and turn any non-2xx status into an exception. All
 * requests share the socket, connection and context, so each response body must be fully read or
 * skipped before the next request.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.http.util.EntityUtils;

import ru.focusmedia.comms.connection.socket.SocketConnection;

/**
 * Simple HTTP client connection.
 */
public class HttpClientConnection extends SocketConnection {

	/** Protocol connection parameters. */
	private final HttpParams params;

	/** Protocol processor. */
	private final HttpProcessor proc;

	/** Protocol handler. */
	private final HttpRequestExecutor executor;

	/** HTTP client connection. */
	private final DefaultHttpClientConnection conn;

	/** Client context. */
	private final HttpContext context;


	/**
	 * Create and open HTTP client connection.
	 */
	public HttpClientConnection(
		String host, int port, String login, String password, int connectTimeOut, int readTimeout)
		throws UnknownHostException, IOException
	{
		// The socket is created unconnected and handed to the SocketConnection base first; it is
		// connected below so that a separate connect timeout can be applied.
		super(new Socket());
		setReceiveTimeout(readTimeout);
		
		try {
			getSocket().connect(new InetSocketAddress(host, port), connectTimeOut); 
		}
		catch (SocketTimeoutException e) 
		{
			// Turns a connect timeout into HttpClient's ConnectTimeoutException, itself an
			// IOException, so it stays distinct from read timeouts.
			throw new ConnectTimeoutException();
		}
			
		// Set up the HTTP protocol
		params = new SyncBasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUserAgent(params, "HttpClientConnection/1.0");
		HttpProtocolParams.setUseExpectContinue(params, true);

		// Set up the HTTP protocol processor
		HttpRequestInterceptor[] interceptors = new HttpRequestInterceptor[] {
			new RequestContent(),
			new RequestTargetHost(),
			new RequestConnControl(),
			new RequestUserAgent(),
			new RequestExpectContinue(),
			new RequestTargetAuthentication()
		};
		
		// Only request interceptors are registered: they add Content-Length or chunked
		// Transfer-Encoding, Host, Connection, User-Agent, Expect and the Authorization header
		// before each send.
		proc = new ImmutableHttpProcessor(interceptors);
		executor = new HttpRequestExecutor();
		conn = new DefaultHttpClientConnection();
		context = new BasicHttpContext(null);
		
		context.setAttribute(ExecutionContext.HTTP_CONNECTION, conn);
		context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, new HttpHost(host, port));
		
		AuthState authState = new AuthState();
		// Setting a BasicScheme with the credentials up front makes RequestTargetAuthentication
		// add a Basic Authorization header to every request, without waiting for a 401 challenge.
		authState.update(new BasicScheme(), new UsernamePasswordCredentials(login, password));
		context.setAttribute(ClientContext.TARGET_AUTH_STATE, authState);
		
		// Binding must follow the connect above, since the HttpCore connection takes over the
		// already open socket; the read timeout is also set on that connection.
		conn.bind(getSocket(), params);
		conn.setSocketTimeout(readTimeout);
	}

	/**
	 * Simple HTTP GET request.
	 */
	public HttpResponseBody httpGet(String target) throws IOException, HttpClientException, AuthenticationException {
		assert target != null;
		HttpResponse resp = executeRequest(new BasicHttpRequest("GET", target));
		assert resp != null;

		// Any status outside 200..299 throws: 401 becomes AuthenticationException, 404 a
		// ClientProtocolException naming the target, others a ClientProtocolException with the
		// status line, e.g. 302 gives Status "HTTP/1.1 302 Found".
		if (!isSuccessful(resp)) 
			switch (resp.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_UNAUTHORIZED:
				throw new AuthenticationException();
			case HttpStatus.SC_NOT_FOUND: 
				throw new ClientProtocolException("Page " + target + " not found"); 
			default:
				throw new ClientProtocolException("Status \"" + resp.getStatusLine() + "\"");
			}
		
		HttpEntity entity = resp.getEntity();
		
		// The body still streams from the socket and is not read here; a response without an
		// entity, such as 204, returns null.
		if (entity != null) {
			return new HttpResponseBody(entity);
		}
		
		return null;
	}

	
	/**
	 * Simple HTTP POST (with enclosed entity, e.g. text).
	 */
	public void httpPost(String target, HttpRequestBody body) throws IOException, HttpClientException, AuthenticationException {
		assert target != null;

		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest("POST", target);

		if (body != null) {
			req.setEntity(body.getEntity());
		}

		HttpResponse resp = executeRequest(req);
		assert resp != null;
		// The response body is discarded before the status check, so the connection is left ready
		// for the next request even when an exception follows.
		EntityUtils.consume(resp.getEntity());

		if (!isSuccessful(resp)) 
			switch (resp.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_UNAUTHORIZED:
					throw new AuthenticationException();
				case HttpStatus.SC_NOT_FOUND: 
					throw new ClientProtocolException("Page " + target + " not found"); 
				default:
					throw new ClientProtocolException("Status \"" + resp.getStatusLine() + "\"");
				}		
	}

	
	private boolean isSuccessful(HttpResponse resp) {
		int statusCode = resp.getStatusLine().getStatusCode();
		
		if (statusCode >= 200 && statusCode < 300) {
			return true;	
		}
		
		return false;
	}
	
	
	/**
	 * Generic HTTP request.
	 */
	protected HttpResponse executeRequest(final HttpRequest req)
		throws IOException, HttpClientException
	{
		assert req != null;
		
		try {
			req.setParams(params);
			// With params attached, preProcess runs the interceptors to add headers; execute then
			// writes the request and reads the response status and headers, handling any
			// 100-continue exchange.
			executor.preProcess(req, proc, context);
			
			HttpResponse resp = executor.execute(req, conn, context);
			assert resp != null;
			
			resp.setParams(params);
			executor.postProcess(resp, proc, context);
			
			return resp;
		} 
		catch (HttpException e) {
			// A protocol-level HttpException is wrapped in HttpClientException, while I/O failures
			// such as read timeouts pass through unchanged as IOException.
			throw new HttpClientException("execute HTTP request failed", e);
		}
	}
}
