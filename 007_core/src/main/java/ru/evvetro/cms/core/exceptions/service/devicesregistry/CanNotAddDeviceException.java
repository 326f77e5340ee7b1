/*
 * Extends CMSException directly rather than a shared device parent, so a handler wanting every
 * device failure must catch CMSException; the constructors only forward message and cause.
 */
package ru.evvetro.cms.core.exceptions.service.devicesregistry;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotAddDeviceException extends CMSException {

    private static final long serialVersionUID = -4495447012460782083L;

    public CanNotAddDeviceException() {
	super();
    }

    public CanNotAddDeviceException(String message, Throwable cause) {
	super(message, cause);
    }

    public CanNotAddDeviceException(String message) {
	super(message);
    }

    public CanNotAddDeviceException(Throwable cause) {
	super(cause);
    }

}
