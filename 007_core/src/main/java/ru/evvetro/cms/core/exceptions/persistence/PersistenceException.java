/*
 * A CMSException subtype that sits beside DeviceException rather than under it, with four
 * constructors: none, a message, a cause, or a message and a cause.
 */
package ru.evvetro.cms.core.exceptions.persistence;

import ru.evvetro.cms.core.exceptions.CMSException;
public class PersistenceException extends CMSException {

	private static final long serialVersionUID = 1L;

	public PersistenceException() {
		super();
	}

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
