package ru.evvetro.cms.core.exceptions.base;

/**
 * Unchecked exception with no constructors of its own, so it never carries a message or cause.
 */
public class DriverNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
