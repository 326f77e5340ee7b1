/*
 * Extends PersistenceException, which resolves to this same package because nothing imports it;
 * the constructors forward message and cause without adding state.
 */
package ru.evvetro.cms.core.exceptions.persistence;

public class InsertPersistenceException extends PersistenceException {

    private static final long serialVersionUID = 5263937743859285023L;

    public InsertPersistenceException() {
	super();
    }

    public InsertPersistenceException(String message) {
	super(message);
    }

    public InsertPersistenceException(String message, Throwable cause) {
	super(message, cause);
    }

    public InsertPersistenceException(Throwable cause) {
	super(cause);
    }

}
