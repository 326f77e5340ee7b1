// Stand-in for Xuggler's com.xuggle.xuggler.IPacket: the encoded bytes handed to a coder.
package com.xuggle.xuggler;

public class IPacket {
	private final byte[] data;
	private int size;

	private IPacket(int size) {
		data = new byte[size];
		this.size = size;
	}

	public static IPacket make(int size) {
		return new IPacket(size);
	}

	public void put(byte[] src, int srcPos, int destPos, int length) {
		System.arraycopy(src, srcPos, data, destPos, length);
	}

	/**
	 * The complete flag is ignored here; Xuggler's IPacket records it for isComplete.
	 */
	public void setComplete(boolean complete, int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	byte[] getData() {
		return data;
	}

	public void delete() {
	}
}
