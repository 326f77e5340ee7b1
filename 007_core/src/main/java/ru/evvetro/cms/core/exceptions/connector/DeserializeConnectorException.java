/*
 * Exception type extending CMSException whose four constructors pass their message and cause
 * unchanged to the parent; it adds no state of its own.
 */
package ru.evvetro.cms.core.exceptions.connector;

import ru.evvetro.cms.core.exceptions.CMSException;

public class DeserializeConnectorException extends CMSException{
    
    private static final long serialVersionUID = -6070445820041869197L;

    /**
     * Relies on the implicit super() call to the parent's no-argument constructor.
     */
    public DeserializeConnectorException() {
    }

    public DeserializeConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeserializeConnectorException(String message) {
        super(message);
    }

    public DeserializeConnectorException(Throwable cause) {
        super(cause);
    }
}
