/*
 * A DeviceException subtype that LoginException, NoResponseException and PasswordException extend,
 * so catching it catches them too; built from message, cause or both.
 */
package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class ConnectionError extends DeviceException {

	private static final long serialVersionUID = 1L;

	public ConnectionError(String message) {
		super(message);
	}

	public ConnectionError(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionError(Throwable cause) {
		super(cause);
	}
}
