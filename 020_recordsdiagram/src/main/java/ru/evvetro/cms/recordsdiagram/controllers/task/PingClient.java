/*
 * Callback that receives a device and whether its ping succeeded.
 */
package ru.evvetro.cms.recordsdiagram.controllers.task;

import ru.evvetro.cms.core.interfaces.device.Device;

public interface PingClient {
	public void pingResult(Device device, boolean ping);
}
