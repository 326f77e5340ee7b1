package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class LoginException extends DeviceException {

	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
