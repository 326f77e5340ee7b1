/*
 * Device request work whose run may fail with a DeviceException.
 */
package ru.evvetro.cms.core.api.interfaces;

import ru.evvetro.cms.core.exceptions.DeviceException;

public interface DeviceRequestTask {
	public void run() throws DeviceException;
}
