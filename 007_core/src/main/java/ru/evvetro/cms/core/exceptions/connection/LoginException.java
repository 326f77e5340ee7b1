/*
 * A ConnectionError subtype that takes only a message, no cause.
 */
package ru.evvetro.cms.core.exceptions.connection;

public class LoginException extends ConnectionError {

	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
