/*
 * Reads and writes the fixed 12-byte message header: the magic bytes UMSC, a little-endian 32-bit
 * total packet size that counts these 12 bytes, then one byte each for static signal, encryption
 * code, protocol version and reserved. The header itself is always handled with Encryption.NONE,
 * and its encryption field only records a scheme code. write and read use the same field order,
 * and read rejects a header whose magic does not match.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;

public class NadatelHeader {

	/**
	 * Four bytes at the start of every header; read compares them with Arrays.equals.
	 */
	private static final byte[] MAGIC_CODE = { 'U', 'M', 'S', 'C' };

	private int totalPacketSize; // 4

	private byte staticSignal; // 1

	private byte protocolVersion; // 1

	private byte reserved; // 1

	private Encryption encryption; // 1

	// total 12 byte

	public void write(OutputStream stream) throws IOException {
		NadatelOutputStream os = new NadatelOutputStream(stream,
				Encryption.NONE);
		// The inherited write(byte[]) sends the magic one byte at a time through the overridden
		// write(int).
		os.write(MAGIC_CODE);
		os.writeInt(totalPacketSize);
		os.write(staticSignal);
		// encryption must be set before write, and its code goes ahead of protocolVersion, the
		// same order read uses.
		os.write(encryption.type);
		os.write(protocolVersion);
		os.write(reserved);
	}

	/**
	 * Fills the fields in wire order; the single bytes come from read(), so an early end gives -1,
	 * which valueOf rejects for the encryption byte and which becomes byte -1 for the others.
	 */
	public void read(InputStream stream) throws IOException,
			NadatelProtocolException {
		NadatelInputStream is = new NadatelInputStream(stream, Encryption.NONE);
		// read magic code
		byte[] magicCode = new byte[MAGIC_CODE.length];
		is.readFully(magicCode);
		// Throws before any field is set if the magic differs.
		checkMagicCode(magicCode);
		// read message length
		totalPacketSize = is.readInt();
		// read static signal
		staticSignal = (byte) is.read();
		// read encryption
		encryption = Encryption.valueOf(is.read());
		// read protocol version
		protocolVersion = (byte) is.read();
		// read reserved
		reserved = (byte) is.read();
	}

	private void checkMagicCode(byte[] magicCode) throws NadatelProtocolException {
		if (!Arrays.equals(magicCode, MAGIC_CODE)) {
			throw new NadatelProtocolException("Magic code not found");
		}
	}

	public int getTotalPacketSize() {
		return totalPacketSize;
	}

	public void setTotalPacketSize(int totalPacketSize) {
		this.totalPacketSize = totalPacketSize;
	}

	/**
	 * Subtracts the 12 header bytes: a total of 40 leaves a 28-byte body.
	 */
	public int getPacketBodySize() {
		return totalPacketSize - 12;
	}

	/**
	 * Inverse of getPacketBodySize: a 28-byte body sets the total to 40.
	 */
	public void setBodySize(int bodySize) {
		this.totalPacketSize = bodySize + 12;
	}

	public byte getStaticSignal() {
		return staticSignal;
	}

	public void setStaticSignal(byte staticSignal) {
		this.staticSignal = staticSignal;
	}

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(byte protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public byte getReserved() {
		return reserved;
	}

	public void setReserved(byte reserved) {
		this.reserved = reserved;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	
}
