package ru.evvetro.cms.core.exceptions.configuration;

import ru.evvetro.cms.core.exceptions.CMSException;

/**
 * CMSException subtype that forwards its four constructor forms (no arguments, message, message
 * with cause, cause) to the matching CMSException constructor.
 */
public class SerializeConfigurationException extends CMSException {

	/**
	 * The explicit serialVersionUID keeps serialized forms compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 3972425497884049492L;

	public SerializeConfigurationException() {
        super();
    }

    public SerializeConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializeConfigurationException(String message) {
        super(message);
    }

    public SerializeConfigurationException(Throwable cause) {
        super(cause);
    }
}
