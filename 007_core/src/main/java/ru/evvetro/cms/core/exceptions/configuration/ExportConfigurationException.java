package ru.evvetro.cms.core.exceptions.configuration;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype whose four constructors (empty, message, message plus cause, cause) each
 * delegate directly to CMSException's matching constructor.
 */
public class ExportConfigurationException extends CMSException {

	private static final long serialVersionUID = 4265939939906211579L;

	public ExportConfigurationException() {
        super();
    }

    public ExportConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportConfigurationException(String message) {
        super(message);
    }

    public ExportConfigurationException(Throwable cause) {
        super(cause);
    }
}
