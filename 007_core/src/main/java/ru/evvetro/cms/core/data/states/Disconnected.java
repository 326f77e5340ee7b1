/*
 * Marker for device states in which the device is not connected.
 */
package ru.evvetro.cms.core.data.states;

public interface Disconnected extends DeviceState {
}
