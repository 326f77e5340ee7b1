/*
 * DeviceException created from a given Throwable, which is passed to the superclass.
 */
package ru.evvetro.cms.core.exceptions;

public class DeviceIOException extends DeviceException {

	private static final long serialVersionUID = 5292804335821294933L;

	public DeviceIOException(Throwable e) {
        super(e);
    }
}
