/*
 * A ConnectionError subtype built from a message or from a wrapped cause, never both at once.
 */
package ru.evvetro.cms.core.exceptions.connection;

public class NoResponseException extends ConnectionError {

	private static final long serialVersionUID = 1L;

	public NoResponseException(String message) {
		super(message);
	}

	public NoResponseException(Throwable cause) {
		super(cause);
	}
}
