/*
 * Checked exception whose message always begins with "request failed: " followed by the given
 * text, optionally keeping a cause.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

public final class RequestFailedException extends Exception {
	public RequestFailedException(String msg) {
		super("request failed: " + msg);
	}

	public RequestFailedException(String msg, Throwable e) {
		super("request failed: " + msg, e);
	}
}
