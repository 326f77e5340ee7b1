/*
 * A CMSException subtype with three constructors (none, message, message plus cause) that forward
 * to CMSException; there is no cause-only form.
 */
package ru.evvetro.cms.core.exceptions.service.slotlayout;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotGetSlotLayoutException extends CMSException {

	private static final long serialVersionUID = 8628698372025225642L;

	public CanNotGetSlotLayoutException() {
	}

	public CanNotGetSlotLayoutException(String message) {
		super(message);
	}

	public CanNotGetSlotLayoutException(String message, Throwable cause) {
		super(message, cause);
	}

}
