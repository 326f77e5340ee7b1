/*
 * A CMSException subtype with no fields or logic; each of its four constructors passes its message
 * and cause arguments straight to the matching CMSException constructor.
 */
package ru.evvetro.cms.core.exceptions.service.preset;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotAddPresetException extends CMSException {

	private static final long serialVersionUID = -202672901973476187L;

	public CanNotAddPresetException() {
		super();
	}

	public CanNotAddPresetException(String message, Throwable cause) {
		super(message, cause);
	}

	public CanNotAddPresetException(String message) {
		super(message);
	}

	public CanNotAddPresetException(Throwable cause) {
		super(cause);
	}
}
