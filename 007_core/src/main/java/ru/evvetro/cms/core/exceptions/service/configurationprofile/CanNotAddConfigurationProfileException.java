/*
 * Subtype of ConfigurationProfileException that only forwards message and cause, so a handler
 * catching ConfigurationProfileException also receives this type.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotAddConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps serialized instances readable after the class is recompiled.
   */
  private static final long serialVersionUID = -1949479399369643887L;

  public CanNotAddConfigurationProfileException() {
    super();
  }

  public CanNotAddConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotAddConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotAddConfigurationProfileException(Throwable cause) {
    super(cause);
  }
  
}
