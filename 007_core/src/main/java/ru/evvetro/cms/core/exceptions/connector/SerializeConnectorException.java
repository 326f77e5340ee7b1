/*
 * Exception extending CMSException; every constructor only forwards its message and cause to the
 * parent, so any state the exception holds lives there.
 */
package ru.evvetro.cms.core.exceptions.connector;

import ru.evvetro.cms.core.exceptions.CMSException;

public class SerializeConnectorException extends CMSException{
    
    private static final long serialVersionUID = 4191779573185409039L;

    /**
     * Empty body, so only the implicit super() call runs.
     */
    public SerializeConnectorException() {
    }

    public SerializeConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializeConnectorException(String message) {
        super(message);
    }

    public SerializeConnectorException(Throwable cause) {
        super(cause);
    }
}
