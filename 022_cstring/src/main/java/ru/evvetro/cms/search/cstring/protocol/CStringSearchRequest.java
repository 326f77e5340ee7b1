/*
 * Holds the fixed six-byte ASCII payload "ctring" that is broadcast as the search query.
 */
package ru.evvetro.cms.search.cstring.protocol;

public class CStringSearchRequest {

	private static final byte[] packet = { 'c', 't', 'r', 'i', 'n', 'g' };

	public byte[] getPacket() {
		return packet;
	}

	public int getLength() {
		return packet.length;
	}
}
