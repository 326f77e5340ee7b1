/*
 * Wraps one raw reply and decodes fields on demand from fixed offsets: the host string at 0, the
 * MAC string at 32, then little-endian ints for the command port at 64, the stream port at 68 and
 * a trailing word at 72. The constructor rejects any array whose length or trailing marker is
 * wrong. The array is kept by reference rather than copied.
 */
package ru.evvetro.cms.search.cstring.protocol;

import ru.evvetro.cms.search.exceptions.UnknownSearchResponse;

public class CStringSearchResponse {

	private final byte[] data;

	public CStringSearchResponse(byte[] data) throws UnknownSearchResponse {
		if (!isValidResponse(data))
			throw new UnknownSearchResponse();

		this.data = data;
	}

	public static boolean isValidResponse(byte[] data) {
		// HOST_SIZE and MAC_SIZE are 32 each, so RESPONSE_LENGTH is 76. That makes i equal to 75,
		// and the marker occupies bytes 72 to 75.
		if (data.length != CStringSearchProtocol.RESPONSE_LENGTH)
			return false;

		// the last four bytes must be 0x50 followed by three zero bytes
		int i = CStringSearchProtocol.RESPONSE_LENGTH - 1;
		if (data[i - 3] == 0x50 && data[i - 2] == 0x00 && data[i - 1] == 0x00 && data[i] == 0x00) {
			return true;
		}
		return false;
	}

	private String readString(int posInData, int size) {
		StringBuilder builder = new StringBuilder(size);
		// Reads up to the first zero byte; size only sets the builder's initial capacity.
		while (data[posInData] != 0x00) {
			builder.append((char) data[posInData++]);
		}
		return builder.toString();
	}

	// little-endian 32-bit integer
	private int readInt(int pos) {
		// Example: the bytes 0x88 0x13 0x00 0x00 give 0x1388 = 5000. Masking with 0xff stops bytes
		// above 0x7F from sign-extending into the higher bits.
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
				| (data[pos + 3] & 0xff) << 24;
	}

	public String getHost() {
		return readString(0, CStringSearchProtocol.HOST_SIZE);
	}

	public String getMac() {
		return readString(CStringSearchProtocol.HOST_SIZE, CStringSearchProtocol.MAC_SIZE);
	}

	public int getCommandPort() {
		return readInt(CStringSearchProtocol.HOST_SIZE + CStringSearchProtocol.MAC_SIZE);
	}

	public int getStreamPort() {
		return readInt(CStringSearchProtocol.HOST_SIZE + CStringSearchProtocol.MAC_SIZE + 4);
	}

	public int getUnknown() {
		// Reads the same four bytes that isValidResponse checks, so for any accepted response this
		// returns 0x50 = 80.
		return readInt(CStringSearchProtocol.HOST_SIZE + CStringSearchProtocol.MAC_SIZE + 2 * 4);
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getName()).append(" [host=").append(getHost()).append(", commandPort=")
				.append(getCommandPort()).append(", streamPort=").append(getStreamPort()).append(", mac=")
				.append(getMac()).append(", unknown=").append(getUnknown()).append("]").toString();
	}
}
