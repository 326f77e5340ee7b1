/*
 * Maps the four authentication outcomes to the integer codes 0 to 3 and back.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

public enum AuthenticationResult {
	FAILURE		(0),
	SUCCESS		(1),
	SERVER_ERROR(2),
	NOT_REQUIRED(3)
	;

	private final int code;

	public int getCode() {
		return code;
	}

	/**
	 * Scans every constant in turn and returns null for any code outside 0 to 3, so callers must
	 * handle an unknown code.
	 */
	public static AuthenticationResult valueOf(int code) {
		for (AuthenticationResult val: AuthenticationResult.values()) {
			if (val.getCode() == code) {
				return val;
			}
		}
		return null;
	}

	AuthenticationResult(int code) {
		this.code = code;
	}
}
