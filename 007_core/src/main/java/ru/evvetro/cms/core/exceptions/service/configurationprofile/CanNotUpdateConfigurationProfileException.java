/*
 * Subtype of ConfigurationProfileException whose four constructors forward message and cause
 * unchanged, so a handler catching the parent also receives this type.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotUpdateConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps the serialized form compatible across recompiles.
   */
  private static final long serialVersionUID = -6308352758138492463L;

  public CanNotUpdateConfigurationProfileException() {
    super();
  }

  public CanNotUpdateConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotUpdateConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotUpdateConfigurationProfileException(Throwable cause) {
    super(cause);
  }
  
}
