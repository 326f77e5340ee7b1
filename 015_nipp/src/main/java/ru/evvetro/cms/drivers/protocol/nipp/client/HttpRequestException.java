/*
 * HTTP error carrying a status code and reason phrase, with a message such as "HTTP 404 Not Found"
 * built from them.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

/**
 * HTTP request error.
 */
@SuppressWarnings("serial")
public class HttpRequestException extends HttpClientException {

		
	public HttpRequestException(int statusCode, String reasonMsg) {
		super(String.format("HTTP %d %s", statusCode, reasonMsg));
		this.statusCode = statusCode;
		this.reasonMsg = reasonMsg;
	}

	/** HTTP status code. */
	public int getStatusCode() { return statusCode; }
	private final int statusCode;

	/** HTTP status reason message. */
	public String getReasonMsg() { return reasonMsg; }
	private final String reasonMsg;
}
