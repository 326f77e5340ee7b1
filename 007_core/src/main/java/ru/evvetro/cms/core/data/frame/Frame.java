/*
 * Holds one frame's bytes in a pooled MemoryChunk, together with its byte count, timestamp, codec
 * name, channel id and attached live events. The size is stored apart from the chunk, and getData
 * returns the chunk's buffer as it is. free hands the chunk back by marking it free.
 */
package ru.evvetro.cms.core.data.frame;

import java.util.List;

import ru.evvetro.cms.core.api.pool.MemoryChunk;
import ru.evvetro.cms.core.data.events.LiveEvent;

public class Frame {
	private MemoryChunk memChunk;
	
	private long date;
	
	private int size;
	
	private String codec;
	
	private int channelId;
	
	private Frame previousFrame;
	
	/**
	 * Always returns null, because the setter below stores nothing.
	 */
	public Frame getPreviousFrame() {
		return previousFrame;
	}

	// Intentionally ignores the argument; previousFrame is never stored
	public void setPreviousFrame(Frame previousFrame) {
	}

	private LiveEvent[] events;

	public Frame(MemoryChunk memChunk, int size) {
		this.memChunk = memChunk;
		this.size = size;
	}
	
	public byte[] getData() {
		return memChunk.getMemory();
	}
	
	/**
	 * Returns the underlying memory chunk to the pool
	 */
	public void free() {
		memChunk.setFree(true);
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * Keeps the caller's array itself, unlike the List overload below.
	 */
	public void setEvents(LiveEvent[] events) {
		this.events = events;
	}
	
	public void setEvents(List<LiveEvent> events) {
		// Copies the list into a new array, so later changes to the list do not reach the frame.
		LiveEvent[] arr = new LiveEvent[events.size()];
		this.events = events.toArray(arr);
	}
	
	public LiveEvent[] getEvents() {
		return events;
	}

}
