/*
 * Exception extending CMSException directly; the four constructors forward message and cause, and
 * the class holds no field beyond its serialization id.
 */
package ru.evvetro.cms.core.exceptions.service.devicemap;

import ru.evvetro.cms.core.exceptions.CMSException;

public class DeviceMapServiceException  extends CMSException {

    /**
     * A fixed id keeps serialized instances compatible after rebuilding.
     */
    private static final long serialVersionUID = 2717527803805351145L;

    public DeviceMapServiceException() {
	super();
    }

    public DeviceMapServiceException(String message) {
	super(message);
    }

    public DeviceMapServiceException(String message, Throwable cause) {
	super(message, cause);
    }

    public DeviceMapServiceException(Throwable cause) {
	super(cause);
    }
}
