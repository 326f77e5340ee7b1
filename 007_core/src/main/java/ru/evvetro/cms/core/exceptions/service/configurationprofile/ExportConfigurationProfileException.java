/*
 * Subtype of ConfigurationProfileException that only forwards message and cause, so a handler
 * catching ConfigurationProfileException also receives this type.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class ExportConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps serialized instances readable after recompiling.
   */
  private static final long serialVersionUID = 3298452478561890916L;

  public ExportConfigurationProfileException() {
    super();
  }

  public ExportConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public ExportConfigurationProfileException(String message) {
    super(message);
  }

  public ExportConfigurationProfileException(Throwable cause) {
    super(cause);
  }

  
  
}
