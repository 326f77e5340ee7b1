/*
 * XORs each byte with the next entry of XORKey.tbKey and wraps to index 0 after XORKey.length
 * bytes. Encrypt and decrypt are the same operation and advance the same position, so calls in
 * either direction move it.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.xor;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryptor;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.EncryptorFactory;

public class XOREncryptor implements Encryptor, EncryptorFactory {
	private int posInKey = 0;

	/**
	 * A fresh instance starts at key index 0, independent of this instance's position.
	 */
	public Encryptor create() {
		return new XOREncryptor();
	}

	public byte encrypt(byte b) {
		byte r = (byte) (XORKey.tbKey[posInKey] ^ b);
		posInKey = ((posInKey + 1) % XORKey.length);
		return r;
	}

	public byte decrypt(byte b) {
		byte r = (byte) (XORKey.tbKey[posInKey] ^ b);
		posInKey = ((posInKey + 1) % XORKey.length);
		return r;
	}
}
