package ru.evvetro.cms.core.exceptions.base;

/**
 * Unchecked exception offering only the default constructor, without message or cause.
 */
public class DeviceNotConnectedException extends RuntimeException{

	private static final long serialVersionUID = 1L;

}
