/*
 * Holds one reusable byte buffer plus a free flag; take atomically claims a free chunk under the
 * chunk's monitor, and setFree hands it back.
 */
package ru.evvetro.cms.core.api.pool;

public class MemoryChunk {
	private boolean isFree;
	private byte[] memory;

	public MemoryChunk(int size) {
		memory = new byte[size];
		// A fresh chunk starts taken, so its creator owns it until setFree(true).
		isFree = false;
	}

	public void setSize(int size) {
		memory = new byte[size];
	}

	public int getSize() {
		return memory.length;
	}

	public boolean isFree() {
		return isFree;
	}

	public synchronized boolean take() {
		if (isFree) {
			isFree = false;
			return true;
		}

		return false;
	}

	public synchronized void setFree(boolean free) {
		isFree = free;
	}

	public byte[] getMemory() {
		return memory;
	}

	@Override
	public String toString() {
		return new StringBuilder("MemoryChunk [IsFree=").append(isFree).append(", size=").append(memory.length)
				.append("]").toString();
	}

}
