/*
 * A CMSException subtype with no fields or logic; each of its four constructors passes its message
 * and cause arguments straight to the matching CMSException constructor.
 */
package ru.evvetro.cms.core.exceptions.service.preset;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotGetPresetException extends CMSException {

	private static final long serialVersionUID = 5837354934130600820L;

	public CanNotGetPresetException() {
		super();
	}

	public CanNotGetPresetException(String message, Throwable cause) {
		super(message, cause);
	}

	public CanNotGetPresetException(String message) {
		super(message);
	}

	public CanNotGetPresetException(Throwable cause) {
		super(cause);
	}
}
