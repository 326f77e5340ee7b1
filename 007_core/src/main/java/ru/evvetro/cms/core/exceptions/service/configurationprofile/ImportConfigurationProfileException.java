/*
 * Subtype of ConfigurationProfileException whose constructors pass message and cause straight up,
 * so catching the parent type covers this case too.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class ImportConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps the serialized form stable across recompiles.
   */
  private static final long serialVersionUID = -2927964359364093620L;

  public ImportConfigurationProfileException() {
    super();
  }

  public ImportConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public ImportConfigurationProfileException(String message) {
    super(message);
  }

  public ImportConfigurationProfileException(Throwable cause) {
    super(cause);
  }

  
  
}
