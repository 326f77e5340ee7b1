/*
 * Direct CMSException subtype, unrelated by inheritance to the other device exceptions; the four
 * constructors only forward message and cause to the parent.
 */
package ru.evvetro.cms.core.exceptions.service.devicesregistry;

import ru.evvetro.cms.core.exceptions.CMSException;

public class CanNotRemoveDeviceException  extends CMSException{

  private static final long serialVersionUID = -1337437516855595670L;

  public CanNotRemoveDeviceException() {
    super();
  }

  public CanNotRemoveDeviceException(String message, Throwable cause) {
    super(message, cause);
  }

  public CanNotRemoveDeviceException(String message) {
    super(message);
  }

  public CanNotRemoveDeviceException(Throwable cause) {
    super(cause);
  }

}
