/*
 * Fixed quality levels, each tied to an integer code from 1 to 4.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data;

public enum Quality {
	ECONOMY(1), STANDARD(2), HIGH(3), SUPER(4);

	private int code;

	public int getCode() {
		return code;
	}

	private Quality(int code) {
		this.code = code;
	}

}
