/*
 * A ConnectionError subtype that takes only a message, with no cause.
 */
package ru.evvetro.cms.core.exceptions.connection;

public class PasswordException extends ConnectionError {

	private static final long serialVersionUID = 1L;

	public PasswordException(String message) {
		super(message);
	}
}
