package ru.evvetro.cms.core.exceptions.base;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype whose only constructor passes the given text to the superclass as its
 * message.
 */
public class ValidationFailedException extends CMSException {
	private static final long serialVersionUID = -2510228072159073717L;

	public ValidationFailedException(String text){
        super(text);
    }
}
