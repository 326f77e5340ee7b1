/*
 * A CMSException subtype with no added state; the message and cause constructors forward their
 * arguments to CMSException unchanged.
 */
package ru.evvetro.cms.core.exceptions.service.preset;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotRemovePresetException extends CMSException {

	private static final long serialVersionUID = -7077558585910577409L;

	/**
	 * With no explicit super() call, the language inserts a call to CMSException's no-argument
	 * constructor.
	 */
	public CanNotRemovePresetException() {
	}

	public CanNotRemovePresetException(String message, Throwable cause) {
		super(message, cause);
	}

	public CanNotRemovePresetException(String message) {
		super(message);
	}

	public CanNotRemovePresetException(Throwable cause) {
		super(cause);
	}
}
