/*
 * Base for scripts that each issue one GET against a fixed host. Subclasses supply a path and a
 * query, and request joins them into an HttpGet on first use and executes it. A 200 or 204 returns
 * the response. Any other status consumes the body and becomes an exception. The HttpGet is
 * cached, so its URI is fixed by the first call and reused by every later call.
 */
package ru.evvetro.cms.protocols.jes.requests.base;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpScript {

	private static final Logger logger = LoggerFactory.getLogger(HttpScript.class);
	protected final HttpHost host;
	/**
	 * Stays null until request first runs, so getRequest returns null before then.
	 */
	protected HttpGet request;
	
	public HttpScript(HttpHost host) {
		this.host = host;
	}


	public HttpResponse request(final HttpClient client, final HttpContext context) 
			throws ClientProtocolException, IOException, 
			AuthenticationException {
		HttpResponse responce = null;
		
		if (request==null)
		 request = new HttpGet(createURI(getPath(), getParameters()));
		
		// The host is passed separately, so the URI built from the path can stay relative.
		responce = client.execute(host, request, context);
		
		int status = responce.getStatusLine().getStatusCode();
		switch (status) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_NO_CONTENT:
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			// Consuming the entity before throwing releases the connection for reuse.
			EntityUtils.consume(responce.getEntity());
			throw new AuthenticationException();
		case HttpStatus.SC_NOT_FOUND:
			EntityUtils.consume(responce.getEntity());
			throw new ClientProtocolException("Page "+request.getURI()+" not found");
		default:
			EntityUtils.consume(responce.getEntity());
			throw new ClientProtocolException("Status \""+responce.getStatusLine()+"\"");
		}
		// On success the caller owns the entity and must read or close it.
		return responce;
	}

	protected abstract GetRequestParameters getParameters();
	
	protected abstract String getPath();


	protected String createURI(String path, GetRequestParameters getRequestParameters) {
		// A null parameters object gives the bare path; otherwise "/x" plus "?a=1" gives "/x?a=1".
		if (getRequestParameters==null)
			return path;
		StringBuilder builder = new StringBuilder(path);
		builder.append(getRequestParameters.toString());
		
		logger.trace(builder.toString());
		
		return builder.toString();
	}

	public HttpGet getRequest() {
		return request;
	}
}
