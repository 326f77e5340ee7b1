package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.xor;

/**
 * Key entries cycled by XOREncryptor; length is the cycle period.
 */
public class XORKey {

	// placeholder: device XOR key goes here
	public static final int[] tbKey = { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0 };
	public static final int length = tbKey.length;
}
