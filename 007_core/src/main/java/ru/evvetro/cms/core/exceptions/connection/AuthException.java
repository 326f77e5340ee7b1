/*
 * A DeviceException subtype that carries either a message or a wrapped cause, never both together.
 */
package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class AuthException extends DeviceException {

	private static final long serialVersionUID = 1L;

	public AuthException(String message) {
		super(message);
	}

	public AuthException(Throwable cause) {
		super(cause);
	}
}
