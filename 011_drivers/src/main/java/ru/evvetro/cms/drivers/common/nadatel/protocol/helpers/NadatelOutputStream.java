/*
 * Counterpart of NadatelInputStream for writing: each value is split into bytes, least significant
 * first for numbers, and each byte is encrypted by a per-stream Encryptor before it reaches the
 * wrapped stream. Bytes are encrypted in the order they are written, so a stateful encryptor's key
 * position matches the byte order on the wire.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers;

import java.io.IOException;
import java.io.OutputStream;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryptor;

public class NadatelOutputStream extends OutputStream {

	private Encryptor encryptor;

	private OutputStream os;

	public NadatelOutputStream(OutputStream os, Encryption encryption) {
		this.os = os;
		
		this.encryptor = encryption.createEncryptor();
	}

	/**
	 * Always writes exactly maxLen bytes: shorter text is padded with zero bytes, longer text is
	 * cut at maxLen, and each char keeps only its low eight bits.
	 */
	public void write(String text, int maxLen) throws IOException {
		byte[] rslt = new byte[maxLen];
		for (int i = 0; i < maxLen; i++) {
			if (i >= text.length()) {
				rslt[i] = encrypt((byte) 0);
			} else {
				rslt[i] = encrypt((byte) text.charAt(i));
			}
		}
		os.write(rslt);
	}

	/**
	 * Least significant byte first, so 0x0201 goes out as 0x01 0x02 0x00 0x00.
	 */
	public void writeInt(int value) throws IOException {
		byte[] rslt = new byte[4];
		rslt[0] = encrypt((byte) (value & 0xFF));
		rslt[1] = encrypt((byte) ((value >> 8) & 0xFF));
		rslt[2] = encrypt((byte) ((value >> 16) & 0xFF));
		rslt[3] = encrypt((byte) ((value >> 24) & 0xFF));
		os.write(rslt);
	}

	public void write(long value) throws IOException {
		byte[] rslt = new byte[8];
		rslt[0] = encrypt((byte) (value & 0xFF));
		rslt[1] = encrypt((byte) ((value >> 8) & 0xFF));
		rslt[2] = encrypt((byte) ((value >> 16) & 0xFF));
		rslt[3] = encrypt((byte) ((value >> 24) & 0xFF));
		rslt[4] = encrypt((byte) ((value >> 32) & 0xFF));
		rslt[5] = encrypt((byte) ((value >> 40) & 0xFF));
		rslt[6] = encrypt((byte) ((value >> 48) & 0xFF));
		rslt[7] = encrypt((byte) ((value >> 56) & 0xFF));
		os.write(rslt);
	}

	/**
	 * The overload is picked by the argument's static type; an int expression goes to write(int)
	 * and sends one byte, not two.
	 */
	public void write(short value) throws IOException {
		byte[] rslt = new byte[2];
		rslt[0] = encrypt((byte) (value & 0xFF));
		rslt[1] = encrypt((byte) ((value >> 8) & 0xFF));
		os.write(rslt);
	}

	public void write(byte value) throws IOException {
		os.write(encrypt(value));
	}
	
	/**
	 * Overrides OutputStream.write(int): only the low byte is encrypted and sent, and the
	 * inherited write(byte[]) also reaches this method once per byte.
	 */
	public void write(int value) throws IOException {
		os.write(encrypt((byte) value));
	}

	private byte encrypt(byte b) {
		return encryptor.encrypt(b);
	}

}
