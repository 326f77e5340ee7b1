package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class NoResponseException extends DeviceException {

	private static final long serialVersionUID = 1L;

	public NoResponseException(String message) {
		super(message);
	}

	public NoResponseException(Throwable cause) {
		super(cause);
	}
}
