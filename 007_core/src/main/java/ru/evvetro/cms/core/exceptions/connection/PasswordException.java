package ru.evvetro.cms.core.exceptions.connection;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class PasswordException extends DeviceException {

	private static final long serialVersionUID = 1L;

	public PasswordException(String message) {
		super(message);
	}
}
