/*
 * Parses the fixed 58-byte header of a JES frame from a binary stream and exposes its fields by
 * fixed byte offset. readFrom must run first. It fills the reused header array, checks the marker
 * at offsets 2–3, and takes the big-endian header length from offsets 4–5. It then validates that
 * length and the body length, and reads any header bytes beyond 58 into extra. Getters decode the
 * last header read; multi-byte fields are big-endian and unsigned before any narrowing cast.
 */
package ru.evvetro.cms.protocols.jes;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.client.ClientProtocolException;

public class JesHeader {
	/**
	 * Expected at offsets 2 and 3 of every header; checkMagik throws otherwise.
	 */
	private final static byte[] magic = new byte[] { (byte) 0xff, (byte) 0xfe };
	public static final int baseLen = 58;
	/**
	 * Reused by each readFrom call, so getters reflect only the most recent header.
	 */
	private byte[] header = new byte[baseLen];
	private byte[] extra;
	private short headerLen;

	public byte[] getHeaderData() {
		return header;
	}

	public byte[] getExtra() {
		return extra;
	}

	public void readFrom(DataInputStream ios) throws IOException {
		ios.readFully(header);
		checkMagik();
		// Big-endian length from bytes 4 and 5: 0x00 0x40 gives 64, so 6 extra bytes follow. A
		// first byte of 0x80 or more makes the short negative, and checkLengths rejects it.
		headerLen = (short) ((header[4] & 0xff) << 8);
		headerLen |= header[5] & 0xff;
		// Validating before reading extra makes a bad frame fail without consuming further bytes.
		checkLengths();
		if (headerLen > baseLen) {
			extra = new byte[headerLen - baseLen];
			ios.readFully(extra);
		}
	}

	/**
	 * Rejects a negative header length, and a frame total smaller than the header length, since
	 * that makes the body length negative.
	 */
	private void checkLengths() throws ClientProtocolException {
		if (headerLen >= 0 && getBodyLength() >= 0)
			return;
		throw new ClientProtocolException(
				"Header of JES Frame contains invalid length");
	}

	private void checkMagik() throws ClientProtocolException {
		if (header[2] == magic[0] && header[3] == magic[1])
			return;
		throw new ClientProtocolException(
				"Header of JES Frame doesn't contain magic numbers");
	}

	public byte getStart() {
		return header[0];
	}

	public byte getSeqNumber() {
		return header[1];
	}

	public short getHeaderLen() {
		return headerLen;
	}

	public byte getGroupSeq() {
		return header[20];
	}

	public byte getWatermark() {
		return header[21];
	}

	/**
	 * Two bytes give 0–65535; the short cast turns values above 32767 negative, e.g. 0xFF 0xFE
	 * becomes -2.
	 */
	public short getHeaderVer() {
		return (short) getInt(22, 2);
	}

	/**
	 * Read through getLong so a four-byte value with the top bit set stays positive.
	 */
	public long getGmtTime() {
		return getLong(24, 4);
	}

	public short getModuleId() {
		return (short) getInt(28, 2);
	}

	public short getCameraId() {
		return (short) getInt(30, 2);
	}

	public short getYear() {
		return (short) getInt(32, 2);
	}

	public byte getMonth() {
		return header[34];
	}

	public byte getDay() {
		return header[35];
	}

	public byte getHour() {
		return header[36];
	}

	public byte getMinute() {
		return header[37];
	}

	public byte getSecond() {
		return header[38];
	}

	public byte getTick() {
		return header[39];
	}

	public byte getDiState() {
		return header[40];
	}

	public byte getCameraState() {
		return header[41];
	}

	public byte getDoState() {
		return header[42];
	}

	public byte getMotion() {
		return header[43];
	}

	public byte getCameraEnabled() {
		return header[45];
	}

	public int getFrameTotalLength() {
		return getInt(48, 4);
	}

	/**
	 * Total from offsets 48–51 minus header length, e.g. 1058 - 58 gives a 1000-byte body;
	 * JesStreamClient reads exactly this many body bytes.
	 */
	public int getBodyLength() {
		return getFrameTotalLength() - getHeaderLen();
	}

	/**
	 * Folds len bytes big-endian: 0x01 0x02 gives (1 << 8) | 2 = 258. The 0xff mask stops each
	 * byte sign-extending; with four bytes the top bit becomes the int's sign.
	 */
	private int getInt(int offset, int len) {
		int rslt = 0;
		for (; len > 0; len--) {
			rslt <<= 8;
			rslt |= header[offset++] & 0xff;
		}
		return rslt;
	}

	/**
	 * The mask turns byte 0xFF into 255 so it matches MJPEG; unmasked it would be -1 and give
	 * UNKNOWN.
	 */
	public MediaType getMediaType() {
		return MediaType.valueOf(header[0] & 0xff);
	}

	private long getLong(int offset, int len) {
		long rslt = 0;
		for (; len > 0; len--) {
			rslt <<= 8;
			rslt |= header[offset++] & 0xff;
		}
		return rslt;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("start of media: %02X\n", getStart()));
		builder.append(String.format("sequence: %d(%02X)\n", getSeqNumber(),
				getSeqNumber()));
		builder.append(String.format("jes header field length: %d\n",
				getHeaderLen()));
		builder.append(String.format("group sequence: %d\n", getGroupSeq()));
		builder.append(String.format("watermark_info: %d\n", getWatermark()));
		builder.append(String.format("header version: %d\n", getHeaderVer()));
		builder.append(String.format("module id: %d\n", getModuleId()));
		builder.append(String.format("camera id: %d\n", getCameraId()));
		// Seconds are multiplied by 1000 because DateFormat.format takes a Number as milliseconds;
		// the JVM default zone is shown.
		builder.append(String
				.format("gmt_time: %d (%s)\n",
						getGmtTime(),
						new SimpleDateFormat("dd.MM.yyyy kk:mm:ss (Z)")
								.format(getGmtTime() * 1000)));
		builder.append(String.format("date: %d.%d.%d %d:%d:%d (%d t)\n",
				getDay(), getMonth(), getYear(), getHour(), getMinute(),
				getSecond(), getTick()));
		builder.append(String.format("di state: %d\n", getDiState()));
		builder.append(String.format("camera state: %d\n", getCameraState()));
		builder.append(String.format("do state: %d\n", getDoState()));
		builder.append(String.format("motion: %d\n", getMotion()));
		builder.append(String.format("camera enabled: %d\n", getCameraEnabled()));
		builder.append(String.format("jes frame total length: %d\n",
				getFrameTotalLength()));
		builder.append(String
				.format("jes frame body length: %d\n", getBodyLength()));
		builder.append("mac address:");
		for (int i = 52; i <= 57; i++)
			builder.append(String.format(" %02X", header[i]));
		builder.append("\n");
		builder.append(String.format("option_flag: %02X %02X\n", header[56],
				header[57]));
		if (extra != null) {
			builder.append("extra len: " + extra.length + "\n");
		}
		return builder.toString();
	}
}
