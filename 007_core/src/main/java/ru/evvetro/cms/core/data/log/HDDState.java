/*
 * Health of a device's hard disk as recorded in a log snapshot.
 */
package ru.evvetro.cms.core.data.log;

public enum HDDState {
	BAD,
	GOOD
}
