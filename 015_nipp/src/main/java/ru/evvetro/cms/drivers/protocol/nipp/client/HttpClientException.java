/*
 * Checked exception with a message and an optional cause, for errors of the client code in this
 * package.
 */
package ru.evvetro.cms.drivers.protocol.nipp.client;

/**
 * HTTP client error.
 */
@SuppressWarnings("serial")
public class HttpClientException extends Exception {

	public HttpClientException(String message) {
		super(message);
	}

	public HttpClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
