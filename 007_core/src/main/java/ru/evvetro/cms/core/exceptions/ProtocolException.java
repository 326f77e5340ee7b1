package ru.evvetro.cms.core.exceptions;

/**
 * DeviceException created from a Throwable whose getName always returns the constant NAME,
 * whatever the cause.
 */
public class ProtocolException extends DeviceException {

	private static final long serialVersionUID = 1239738700293793862L;
	public static final String NAME = "DRIVER_NOT_SUPPORT_THIS_DEVICE";

    @Override
    public String getName() {
        return NAME;
    }

    public ProtocolException(Throwable e) {
        super(e);
    }
}
