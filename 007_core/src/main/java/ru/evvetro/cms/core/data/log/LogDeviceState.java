/*
 * Connection state of a device as recorded in a log snapshot.
 */
package ru.evvetro.cms.core.data.log;

public enum LogDeviceState {
	CONNECTED,
	DISCONNECTED
}
