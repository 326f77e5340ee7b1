/*
 * Empty subclass of DeviceEvent that is told apart only by its type.
 */
package ru.evvetro.cms.core.data.events.device;

import ru.evvetro.cms.core.data.events.DeviceEvent;

public class DeviceFree extends DeviceEvent{
	
}
