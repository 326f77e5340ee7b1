/*
 * Empty base class that the device-state event classes extend as type markers.
 */
package ru.evvetro.cms.core.data.events;

public class DeviceEvent {
}
