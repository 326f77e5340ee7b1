/*
 * Checked base exception whose four constructors pass message and cause unchanged to Exception.
 */
package ru.evvetro.cms.core.exceptions;

public class CMSException extends Exception {

	private static final long serialVersionUID = 1L;

	public CMSException() {
		super();
	}

	public CMSException(String message) {
		super(message);
	}

	public CMSException(String message, Throwable cause) {
		super(message, cause);
	}

	public CMSException(Throwable cause) {
		super(cause);
	}
}
