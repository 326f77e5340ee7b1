/*
 * Subtype of the same-package PersistenceException that adds nothing beyond a serialization id,
 * forwarding message and cause so catch blocks can tell it from its siblings.
 */
package ru.evvetro.cms.core.exceptions.persistence;

public class UpdatePersistenceException extends PersistenceException{

  private static final long serialVersionUID = -8755338092204815031L;

  public UpdatePersistenceException() {
    super();
  }

  public UpdatePersistenceException(String message) {
    super(message);
  }

  public UpdatePersistenceException(String message, Throwable cause) {
    super(message, cause);
  }

  public UpdatePersistenceException(Throwable cause) {
    super(cause);
  }
}
