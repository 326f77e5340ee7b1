/*
 * Extends CMSException directly, so it shares no parent with the other device exceptions below
 * CMSException; the constructors forward message and cause unchanged.
 */
package ru.evvetro.cms.core.exceptions.service.devicesregistry;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotUpdateDeviceException extends CMSException{

  private static final long serialVersionUID = 4942297526309043913L;

  public CanNotUpdateDeviceException() {
    super();
  }

  public CanNotUpdateDeviceException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotUpdateDeviceException(String message) {
    super(message);
  }

  public CanNotUpdateDeviceException(Throwable cause) {
    super(cause);
  }

}
