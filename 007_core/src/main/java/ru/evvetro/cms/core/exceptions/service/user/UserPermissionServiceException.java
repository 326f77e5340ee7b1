/*
 * A CMSException subtype that adds nothing of its own; each of its four constructors hands any
 * message and cause unchanged to the matching CMSException constructor.
 */
package ru.evvetro.cms.core.exceptions.service.user;

import ru.evvetro.cms.core.exceptions.CMSException;

public class UserPermissionServiceException extends CMSException {

	private static final long serialVersionUID = -7240193708894616455L;

	public UserPermissionServiceException() {
		super();
	}

	public UserPermissionServiceException(String message) {
		super(message);
	}

	public UserPermissionServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserPermissionServiceException(Throwable cause) {
		super(cause);
	}

}
