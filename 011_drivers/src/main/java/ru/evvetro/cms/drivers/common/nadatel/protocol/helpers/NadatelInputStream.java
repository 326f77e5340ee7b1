/*
 * Wraps a raw stream and passes every byte it consumes through a per-stream Encryptor, offering
 * little-endian integer, fixed-length string and bulk reads. An XOR decryptor advances its key
 * position on each byte, so reads must follow the wire order exactly; bytes taken from is without
 * decrypt would shift the key for everything after them.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.helpers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryptor;

public class NadatelInputStream extends InputStream {

	/**
	 * Made once per stream by the Encryption, so its key position belongs to this stream alone.
	 */
	private Encryptor decryptor;

	private InputStream is;

	public NadatelInputStream(InputStream is, Encryption encryption) {
		this.is = is;
		this.decryptor = encryption.createEncryptor();
	}

	public int readInt() throws IOException {
		// Little-endian: bytes 0x01 0x02 0x00 0x00 give 0x0201, which is 513.
		int rslt = decryptRead() & 0xFF;
		rslt |= (decryptRead() & 0xFF) << 8;
		rslt |= (decryptRead() & 0xFF) << 16;
		rslt |= (decryptRead() & 0xFF) << 24;
		return rslt;
	}

	public short readShort() throws IOException {
		int rslt = decryptRead() & 0xFF;
		rslt |= (decryptRead() & 0xFF) << 8;
		return (short) rslt;
	}

	public String readString(int length) throws IOException {
		StringBuffer buffer = new StringBuffer(length);
		// Stops at the first NUL and skips the rest of the field; a length of 8 holding "ab" then
		// NUL reads three bytes and skips five. Skipped bytes still pass through read(), so the
		// key position stays in step. Each byte becomes one char directly.
		for (int i = 0; i < length; i++) {
			int r = decryptRead() & 0xFF;
			if (r == -1) {
				throw new EOFException();
			} else if (r == 0) {
				// skip the rest of the fixed-length field
				skip(length - i - 1);
				break;
			} else {
				buffer.append((char) r);
			}
		}
		return buffer.toString();
	}

	private int decryptRead() throws IOException {
		int r = is.read();
		if (r == -1) {
			throw new EOFException();
		} else {
			return decrypt((byte) r);
		}
	}

	/**
	 * Unlike decryptRead, returns -1 at end of stream instead of throwing, and in that case the
	 * decryptor does not advance.
	 */
	public int read() throws IOException {
		int r = is.read();
		if (r == -1) {
			return -1;
		} else {
			return decrypt((byte) r) & 0xFF;
		}
	}

	private byte decrypt(byte b) {
		return decryptor.decrypt(b);
	}

	public void readFully(byte[] arr) throws IOException {
		int toRead = arr.length;
		int readed = 0;
		while (readed < toRead) {
			// Reads raw into arr, then decrypts just the new chunk in place, in order, before the
			// next read.
			int r = is.read(arr, readed, toRead - readed);
			if (r == -1)
				throw new EOFException();
			for (int i = 0; i < r; i++) {
				arr[readed + i] = decrypt(arr[readed + i]);
			}
			readed += r;
		}
	}

	public byte readByte() throws IOException {
		return (byte) decryptRead();
	}

	public short readUnsignedByte() throws IOException {
		return (short) (decryptRead() & 0xFF);
	}

	public int readUnsignedShort() throws IOException {
		// Masks the sign-extended short, so bytes 0xFF 0xFF give 65535 rather than -1.
		return this.readShort() & 0xFFFF;
	}

}
