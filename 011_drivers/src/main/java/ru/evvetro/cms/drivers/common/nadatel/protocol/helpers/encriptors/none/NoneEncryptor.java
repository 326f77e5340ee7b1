/*
 * Identity transform in both directions; it holds no state, so create returns this same object for
 * every stream.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.none;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryptor;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.EncryptorFactory;

public class NoneEncryptor implements Encryptor, EncryptorFactory {

	public Encryptor create() {
		return this;
	}

	public byte encrypt(byte b) {
		return b;
	}

	public byte decrypt(byte b) {
		return b;
	}
}
