/*
 * Common parent for the configuration-profile exceptions in this package, itself extending
 * CMSException; its constructors hand message and cause to CMSException unchanged.
 */
package ru.evvetro.cms.core.exceptions.service.configurationprofile;

import ru.evvetro.cms.core.exceptions.CMSException;

public class ConfigurationProfileException  extends CMSException{

  /**
   * An explicit id so the serialized form does not shift when the class is recompiled.
   */
  private static final long serialVersionUID = -2323411344407020998L;

  public ConfigurationProfileException() {
    super();
  }

  public ConfigurationProfileException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConfigurationProfileException(String message) {
    super(message);
  }

  public ConfigurationProfileException(Throwable cause) {
    super(cause);
  }

  
}
