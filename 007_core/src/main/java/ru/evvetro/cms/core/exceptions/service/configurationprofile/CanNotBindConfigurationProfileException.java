/*
 * Subtype of ConfigurationProfileException whose constructors pass message and cause up unchanged,
 * so catching the parent covers this case too.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotBindConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps the serialized form stable across recompiles of this class.
   */
  private static final long serialVersionUID = 5053408350974453662L;

  public CanNotBindConfigurationProfileException() {
    super();
  }

  public CanNotBindConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotBindConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotBindConfigurationProfileException(Throwable cause) {
    super(cause);
  }
  
}
