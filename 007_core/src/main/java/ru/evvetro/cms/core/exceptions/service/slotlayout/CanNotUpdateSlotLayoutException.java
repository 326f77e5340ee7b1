/*
 * A CMSException subtype with only a no-argument and a message constructor, so no cause can be
 * attached through a constructor.
 */
package ru.evvetro.cms.core.exceptions.service.slotlayout;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotUpdateSlotLayoutException extends CMSException {

	private static final long serialVersionUID = -319472748426250865L;

	public CanNotUpdateSlotLayoutException() {
	}

	public CanNotUpdateSlotLayoutException(String message) {
		super(message);
	}

}
