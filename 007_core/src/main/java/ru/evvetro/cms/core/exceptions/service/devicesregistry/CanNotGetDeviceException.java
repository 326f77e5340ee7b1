/*
 * Another direct CMSException subtype with no common device parent; its constructors pass message
 * and cause up unchanged and it adds no state.
 */
package ru.evvetro.cms.core.exceptions.service.devicesregistry;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotGetDeviceException extends CMSException{

  private static final long serialVersionUID = -7880901423953871123L;

  public CanNotGetDeviceException() {
    super();
  }

  public CanNotGetDeviceException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotGetDeviceException(String message) {
    super(message);
  }

  public CanNotGetDeviceException(Throwable cause) {
    super(cause);
  }

}
