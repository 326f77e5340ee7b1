/*
 * State of a channel as recorded in a log snapshot.
 */
package ru.evvetro.cms.core.data.log;

public enum LogChannelState {
	CONNECTED,
	VIDEOLOSS
}
