/*
 * A CMSException subtype with no added state; the message and cause constructors forward their
 * arguments to CMSException unchanged.
 */
package ru.evvetro.cms.core.exceptions.service.preset;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotUpdatePresetException extends CMSException {

	private static final long serialVersionUID = -7897803140043970589L;

	/**
	 * With no explicit super() call, the language inserts a call to CMSException's no-argument
	 * constructor.
	 */
	public CanNotUpdatePresetException() {
	}

	public CanNotUpdatePresetException(String message, Throwable cause) {
		super(message, cause);
	}

	public CanNotUpdatePresetException(String message) {
		super(message);
	}

	public CanNotUpdatePresetException(Throwable cause) {
		super(cause);
	}
}
