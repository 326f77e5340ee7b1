package ru.evvetro.cms.core.exceptions.configuration;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype that passes each of its four constructor forms (none, message, message with
 * cause, cause alone) straight to the matching CMSException constructor.
 */
public class DeserializeConfigurationException extends CMSException {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable as long as the class shape
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2010144386803652570L;

	public DeserializeConfigurationException() {
        super();
    }

    public DeserializeConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeserializeConfigurationException(String message) {
        super(message);
    }

    public DeserializeConfigurationException(Throwable cause) {
        super(cause);
    }
}
