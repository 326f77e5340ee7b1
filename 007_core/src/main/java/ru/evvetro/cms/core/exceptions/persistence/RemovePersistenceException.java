/*
 * Subtype of the same-package PersistenceException whose four constructors pass message and cause
 * straight up, so callers can catch this case alone or through the parent.
 */
package ru.evvetro.cms.core.exceptions.persistence;

public class RemovePersistenceException extends PersistenceException{

  private static final long serialVersionUID = -2398299132815882531L;

  public RemovePersistenceException() {
    super();
  }

  public RemovePersistenceException(String message) {
    super(message);
  }

  public RemovePersistenceException(String message, Throwable cause) {
    super(message, cause);
  }

  public RemovePersistenceException(Throwable cause) {
    super(cause);
  }
}
