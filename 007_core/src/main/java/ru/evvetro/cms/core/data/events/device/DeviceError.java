/*
 * Empty class that, unlike its sibling device events, does not extend DeviceEvent.
 */
package ru.evvetro.cms.core.data.events.device;

public class DeviceError{
	
}
