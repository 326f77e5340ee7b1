package ru.evvetro.cms.core.exceptions.configuration;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype offering the four usual constructor forms (none, message, message with
 * cause, cause), each forwarded unchanged to CMSException.
 */
public class ImportConfigurationException extends CMSException {

	private static final long serialVersionUID = 2814069113191260466L;

	public ImportConfigurationException() {
        super();
    }

    public ImportConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImportConfigurationException(String message) {
        super(message);
    }

    public ImportConfigurationException(Throwable cause) {
        super(cause);
    }
}
