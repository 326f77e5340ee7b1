/*
 * Builds the discovery datagram from a fixed 28-byte template kept in one static array, and each
 * constructor writes the current time into it. Epoch seconds go into bytes 16–19 and the
 * millisecond remainder into bytes 26–27, replacing the template values there. getPacket returns
 * that same array, so all instances hold the latest stamp.
 */
package ru.evvetro.cms.search.jes.protocol;

/**
 * Класс запроса поиска Jes Interractive
 *
 */
public class JesSearchRequest {

	private static final byte[] packet;
	static {
		byte[] packetBytes = new byte[28];
		packetBytes[0] = 0x53;
		packetBytes[1] = 0x46;
		packetBytes[2] = 0x4a;
		packetBytes[4] = 0x1c;
		packetBytes[16] = (byte)0x8b;
		packetBytes[17] = 0x78;
		packetBytes[18] = (byte)0xe6;
		packetBytes[19] = 0x4c;
		packetBytes[21] = 0x01;
		packetBytes[22] = 0x01;
		packetBytes[26] = (byte)0x95;
		packetBytes[27] = 0x29;
		packet = packetBytes;
	}

	public JesSearchRequest() {
		long currentTime = System.currentTimeMillis();
		int seconds = (int) (currentTime / 1000);
		int millis = (int) (currentTime % 1000);

		writeIntToPacket(seconds, 16, 4);
		writeIntToPacket(millis, 26, 2);
	}

	/**
	 * Writes the value little-endian, low byte first. For example, 513 with size 2 puts 0x01 at
	 * offset and 0x02 at offset+1.
	 */
	private void writeIntToPacket(int value, int offset, int size) {
		for (int i = 0; i < size; i++) {
			packet[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
		}
	}

	public byte[] getPacket() {
		return packet;
	}

	public int getLength() {
		return packet.length;
	}
}
