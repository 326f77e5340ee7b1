/*
 * Per-byte transform whose implementations may keep state between calls, so bytes must pass
 * through in stream order.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors;

public interface Encryptor {
	public byte encrypt(byte b);

	public byte decrypt(byte b);
}
