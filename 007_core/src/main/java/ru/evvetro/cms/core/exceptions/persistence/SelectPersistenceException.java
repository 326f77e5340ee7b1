/*
 * Subtype of the same-package PersistenceException; its constructors only hand message and cause
 * to the parent, so a handler for PersistenceException also receives it.
 */
package ru.evvetro.cms.core.exceptions.persistence;

public class SelectPersistenceException extends PersistenceException{

  private static final long serialVersionUID = -2831806973272564175L;

  public SelectPersistenceException() {
    super();
  }

  public SelectPersistenceException(String message) {
    super(message);
  }

  public SelectPersistenceException(String message, Throwable cause) {
    super(message, cause);
  }

  public SelectPersistenceException(Throwable cause) {
    super(cause);
  }

}
