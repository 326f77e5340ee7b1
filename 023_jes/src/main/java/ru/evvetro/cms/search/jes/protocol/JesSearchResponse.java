package ru.evvetro.cms.search.jes.protocol;

import ru.evvetro.cms.search.exceptions.UnknownSearchResponse;

/**
 * Ответ на запрос поиска Jes Interractive: 480 байт, little endian.
 * "SFJ\0" (как в запросе), model (не пустая) char[32] с 28, firmware char[32] с 60, IPv4 с 92, HTTP port u16 с 96.
 */
public class JesSearchResponse {
	private static final int MODEL = 28;
	private static final int FIRMWARE = 60;
	private static final int IP = 92;
	private static final int HTTP_PORT = 96;
	private static final int STRING_SIZE = 32;

	private final byte[] data;

	public JesSearchResponse(byte[] data) throws UnknownSearchResponse {
		// Rejects null, short data, any other first four bytes, or an empty model (first model
		// byte 0).
		if (data == null || data.length < JesSearchProtocol.RESPONSE_LENGTH || data[0] != 0x53 || data[1] != 0x46
				|| data[2] != 0x4a || data[3] != 0 || data[MODEL] == 0)
			throw new UnknownSearchResponse();
		this.data = data;
	}

	private String readString(int pos) {
		StringBuilder builder = new StringBuilder(STRING_SIZE);
		// Stops at a NUL or after 32 bytes. Each byte becomes one char with no charset decoding,
		// then the result is trimmed.
		for (int i = pos; i < pos + STRING_SIZE && data[i] != 0; i++)
			builder.append((char) data[i]);
		return builder.toString().trim();
	}

	public String getModel() {
		return readString(MODEL);
	}

	public String getFirmware() {
		return readString(FIRMWARE);
	}

	public String getIp() {
		return (data[IP] & 0xff) + "." + (data[IP + 1] & 0xff) + "." + (data[IP + 2] & 0xff) + "." + (data[IP + 3] & 0xff);
	}

	public int getHttpPort() {
		// Little-endian u16, e.g. bytes 0xA0, 0xC3 give 0xC3A0 = 50080.
		return (data[HTTP_PORT] & 0xff) | (data[HTTP_PORT + 1] & 0xff) << 8;
	}
}
