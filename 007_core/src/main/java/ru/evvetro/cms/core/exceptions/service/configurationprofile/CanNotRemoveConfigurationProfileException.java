/*
 * Subtype of ConfigurationProfileException with the four usual constructors, each forwarding
 * message and cause, so catching the parent type also covers this one.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

public class CanNotRemoveConfigurationProfileException extends ConfigurationProfileException{

  /**
   * A fixed id keeps the serialized form stable across recompiles.
   */
  private static final long serialVersionUID = -5139434562608547382L;

  public CanNotRemoveConfigurationProfileException() {
    super();
  }

  public CanNotRemoveConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotRemoveConfigurationProfileException(String message) {
    super(message);
  }

  public CanNotRemoveConfigurationProfileException(Throwable cause) {
    super(cause);
  }
  
}
