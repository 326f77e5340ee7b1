/*
 * Parses the fixed RTP header, its contributing-source list and any header extension from a
 * stream. It keeps the raw first two bytes and exposes their bit fields through getters. Call read
 * before any getter; until then the fields hold their defaults and csrc is null.
 */
package ru.evvetro.cms.drivers.protcols.rtsp.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RTPPacketHeader {

	private byte first;
	private byte second;
	private int sequenceNumber;
	private long timeStamp;
	private long ssrc;
	private long[] csrc;
	private Integer extended;
	private int length;

	/**
	 * Reads the header bytes in wire order. The extension body is read and thrown away; only its
	 * first 32-bit word is kept in extended.
	 */
	public void read(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		first = dis.readByte();
		second = dis.readByte();
		sequenceNumber = dis.readUnsignedShort();
		timeStamp = readUnsignedInt(dis);
		ssrc = readUnsignedInt(dis);
		csrc = new long[getCC()];
		for (int i = 0; i < csrc.length; i++) {
			csrc[i] = readUnsignedInt(dis);
		}
		length = 0;
		if (getX()) {
			extended = dis.readInt();
			// The low 16 bits of the extension word give the body length in 32-bit words, so a
			// value of 3 reads 12 bytes.
			byte[] extension = new byte[(extended & 0xFFFF) * 4];
			dis.readFully(extension);
			length = 4 + extension.length;
		}
		// length ends up as the total header size in bytes. With CC=2 and a 3-word extension it is
		// 4+12 from the extension plus 12+8, giving 36.
		length += 12 + csrc.length * 4;
	}

	private long readUnsignedInt(DataInputStream dis) throws IOException {
		return dis.readInt() & 0xFFFFFFFFL;
	}

	public int getCC() {
		return first & 7;
	}

	public boolean getX() {
		if ((first & 0x10) != 0)
			return true;
		else
			return false;
	}

	public int getVersion() {
		return (first & 0xff) >> 6;
	}

	public boolean getP() {
		if ((first & 0x20) != 0)
			return true;
		else
			return false;
	}

	public boolean getM() {
		if ((second & 0x80) != 0)
			return true;
		else
			return false;
	}

	public int getPayload() {
		return second & 0x7f;
	}

	public byte getFirst() {
		return first;
	}

	public byte getSecond() {
		return second;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getSsrc() {
		return ssrc;
	}

	public long[] getCsrc() {
		return csrc;
	}

	public Integer getExtended() {
		return extended;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return String.format(
				"RTPPacketHeader [first=%s, second=%s, sequenceNumber=%s, timeStamp=%s, ssrc=%s, csrc=%s, extended=%s, length=%s]",
				first, second, sequenceNumber, timeStamp, ssrc, Arrays.toString(csrc), extended, length);
	}

}
