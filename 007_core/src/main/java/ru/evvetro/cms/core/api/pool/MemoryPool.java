/*
 * Hands out byte buffers by reusing chunks from a list, claiming them with take and resizing or
 * adding a chunk when none fits. Each pool also registers itself in a static list that
 * getMemoryPools exposes read-only.
 */
package ru.evvetro.cms.core.api.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryPool {
	private List<MemoryChunk> framePool;

	private static Logger logger = LoggerFactory.getLogger(MemoryPool.class);

	private static final List<MemoryPool> createdPools = Collections.synchronizedList(new ArrayList<MemoryPool>());

	public MemoryPool(int initSize) {
		framePool = new ArrayList<>(initSize);
		createdPools.add(this);
	}

	/**
	 * Free chunks that are too small are claimed in turn, releasing the one held before, and the
	 * last is resized if nothing fits. Example: free chunks of 100 and 50, request 200: take 100,
	 * take 50 and free 100, then resize 50 to 200.
	 */
	public MemoryChunk getMemoryChunk(int size) {

		MemoryChunk rslt = null;

		for (MemoryChunk memoryChunk : framePool) {
			if (memoryChunk.take()) {
				if (rslt != null) {
					rslt.setFree(true);
				}

				if (memoryChunk.getSize() >= size) {
					return memoryChunk;
				} else {
					rslt = memoryChunk;
				}
			}
		}

		if (rslt == null) {
			rslt = new MemoryChunk(size);
			framePool.add(rslt);
		} else {
			rslt.setSize(size);
		}

		return rslt;
	}

	/**
	 * Drops the chunk list; the pool stays registered.
	 */
	public void free() {
		framePool = new ArrayList<>(framePool.size());
		logger.info("Memory pool cleared");
	}

	/**
	 * Counts taken and free chunks alike.
	 */
	public int getMemorySize() {
		int total = 0;
		for (int i = 0; i < this.framePool.size(); i++) {
			total += this.framePool.get(i).getMemory().length;
		}
		return total;
	}

	public int getUsedMemorySize() {
		int total = 0;
		for (int i = 0; i < this.framePool.size(); i++) {
			if (!this.framePool.get(i).isFree()) {
				total += this.framePool.get(i).getMemory().length;
			}
		}
		return total;
	}

	public int getUsedFramesCount() {
		int total = 0;
		for (int i = 0; i < this.framePool.size(); i++) {
			if (!this.framePool.get(i).isFree()) {
				total++;
			}
		}
		return total;
	}

	public int getSize() {
		return this.framePool.size();
	}

	@Override
	public String toString() {
		String rslt = new StringBuilder("Memory Pool Size=").append(framePool.size()).toString();
		for (MemoryChunk chunk : framePool) {
			rslt = new StringBuilder(rslt).append("\n ").append(chunk).toString();
		}

		return rslt;
	}

	public static List<MemoryPool> getMemoryPools() {
		return Collections.unmodifiableList(createdPools);
	}
}
