/*
 * Checked exception for Nadatel protocol errors; the code here throws it for a wrong magic code,
 * an unknown encryption code or a bad RTP prefix byte, and its constructors only pass through to
 * Exception.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions;

public class NadatelProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public NadatelProtocolException() {
		super();
	}

	public NadatelProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public NadatelProtocolException(String message) {
		super(message);
	}

	public NadatelProtocolException(Throwable message) {
		super(message);
	}

}
