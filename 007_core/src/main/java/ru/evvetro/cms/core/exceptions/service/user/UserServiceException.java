/*
 * A CMSException subtype outside the DeviceException branch, built from a message, a cause, or
 * both; it has no no-argument constructor.
 */
package ru.evvetro.cms.core.exceptions.service.user;

import ru.evvetro.cms.core.exceptions.CMSException;

public class UserServiceException extends CMSException {

	private static final long serialVersionUID = 1L;

	public UserServiceException(String message) {
		super(message);
	}

	public UserServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserServiceException(Throwable cause) {
		super(cause);
	}
}
