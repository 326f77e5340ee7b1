package ru.evvetro.cms.core.exceptions.base;

/**
 * Checked exception with no message, declared by DeviceState's playForward and playBackward.
 */
public class RecordAbsentException extends Exception {
	private static final long serialVersionUID = 1L;
}
