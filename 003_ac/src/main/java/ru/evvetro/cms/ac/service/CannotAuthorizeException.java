/*
 * Reports a failed login or session set-up, either with a message alone or wrapping the
 * lower-level cause.
 */
package ru.evvetro.cms.ac.service;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CannotAuthorizeException extends CMSException {

	private static final long serialVersionUID = -1493928367252942041L;

	public CannotAuthorizeException(String message) {
		super(message);
	}


	public CannotAuthorizeException(String message, Throwable cause) {
		super(message, cause);
	}

}
