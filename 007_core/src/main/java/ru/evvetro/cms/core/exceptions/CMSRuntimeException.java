/*
 * Unchecked exception for the CMS, created either without a message or with one.
 */
package ru.evvetro.cms.core.exceptions;

public class CMSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 5225532117946793496L;

	public CMSRuntimeException() {
        super();
    }

    public CMSRuntimeException(String message) {
        super(message);
    }

}
