/*
 * Subtype of ConfigurationProfileException that carries only a message and cause, forwarded to the
 * parent, so handlers for the parent also receive it.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotGetConfigurationProfileException extends ConfigurationProfileException {

  /**
   * A fixed id keeps serialized instances compatible after recompiling.
   */
  private static final long serialVersionUID = 5695521885251915139L;

  public CanNotGetConfigurationProfileException() {
    super();
  }

  public CanNotGetConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotGetConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotGetConfigurationProfileException(Throwable cause) {
    super(cause);
  }

}
