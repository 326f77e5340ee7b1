package ru.evvetro.cms.core.exceptions.configuration;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype whose constructors take nothing, a message, a message and cause, or a
 * cause, and hand each straight to CMSException.
 */
public class NotSupportedModelException extends CMSException {
	private static final long serialVersionUID = -3098340163442225925L;

	public NotSupportedModelException() {
        super();
    }

    public NotSupportedModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportedModelException(String message) {
        super(message);
    }

    public NotSupportedModelException(Throwable cause) {
        super(cause);
    }
}
