/*
 * Subtype of ConfigurationProfileException that adds no state; its constructors pass message and
 * cause up, so one handler for the parent covers it.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotUnbindConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps serialized instances readable after the class changes or is rebuilt.
   */
  private static final long serialVersionUID = 933546724130281989L;

  public CanNotUnbindConfigurationProfileException() {
    super();
  }

  public CanNotUnbindConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotUnbindConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotUnbindConfigurationProfileException(Throwable cause) {
    super(cause);
  }
  
  
}
