/*
 * Marker for device states reached while connected; adds no methods to DeviceState.
 */
package ru.evvetro.cms.core.data.states;

public interface Connected extends DeviceState {
}
