/*
 * Lists the wire encryption schemes with their one-byte codes, 1 for none and 2 for XOR; each
 * holds a factory that makes the Encryptor used by NadatelInputStream and NadatelOutputStream.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.none.NoneEncryptor;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.xor.XOREncryptor;

public enum Encryption {
	NONE(1, new NoneEncryptor()), 
	XOR(2, new XOREncryptor());

	/**
	 * The code carried in the header's encryption byte.
	 */
	public byte type;

	private EncryptorFactory encryptorFactory;

	private Encryption(int type, EncryptorFactory encryptorFactory) {
		this.type = (byte) type;
		this.encryptorFactory = encryptorFactory;
	}

	/**
	 * NONE hands back its one stateless instance; XOR returns a new encryptor with its own key
	 * position on each call.
	 */
	public Encryptor createEncryptor() {
		return encryptorFactory.create();
	}

	/**
	 * Overloads the enum's valueOf(String) to map a wire code; any code other than 1 or 2 throws.
	 */
	public static Encryption valueOf(int type) throws NadatelProtocolException {
		if (type == 1) {
			return NONE;
		}else if(type == 2){
			return XOR;
		}else{
			throw new NadatelProtocolException("Encryption not supported "+type);
		}
	}
}
