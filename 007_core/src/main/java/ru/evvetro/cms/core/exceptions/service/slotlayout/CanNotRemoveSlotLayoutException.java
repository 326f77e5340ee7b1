/*
 * A CMSException subtype with only a no-argument and a message constructor, so no cause can be
 * attached through a constructor.
 */
package ru.evvetro.cms.core.exceptions.service.slotlayout;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotRemoveSlotLayoutException extends CMSException {

	private static final long serialVersionUID = -3799197737944554215L;

	public CanNotRemoveSlotLayoutException() {
	}

	public CanNotRemoveSlotLayoutException(String message) {
		super(message);
	}

}
