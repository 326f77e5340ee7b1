/*
 * A CMSException subtype with only a no-argument and a message constructor, so no cause can be
 * attached through a constructor.
 */
package ru.evvetro.cms.core.exceptions.service.slotlayout;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotInsertSlotLayoutException extends CMSException {

	private static final long serialVersionUID = 4508807011021730525L;

	public CanNotInsertSlotLayoutException() {
	}

	public CanNotInsertSlotLayoutException(String message) {
		super(message);
	}

}
