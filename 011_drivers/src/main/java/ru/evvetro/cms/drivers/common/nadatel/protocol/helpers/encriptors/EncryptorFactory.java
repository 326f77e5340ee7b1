/*
 * Makes the Encryptor for one stream, so each Encryption constant decides whether to share an
 * instance or create one.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors;

public interface EncryptorFactory {
	public Encryptor create();
}
