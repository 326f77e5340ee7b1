package ru.evvetro.cms.core.exceptions;

public class DeviceException extends CMSException {

	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}

	public DeviceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeviceException(Throwable cause) {
		super(cause);
	}

	/** Short error name shown to the user (see ProtocolException.NAME). */
	public String getName() {
		// The name is the message; when built from a cause alone, it is cause.toString().
		return getMessage();
	}
}
