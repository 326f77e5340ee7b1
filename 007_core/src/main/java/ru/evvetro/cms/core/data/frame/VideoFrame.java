/*
 * Frame for video that adds a one-byte sequence number and a readable toString built from the
 * inherited fields.
 */
package ru.evvetro.cms.core.data.frame;

import ru.evvetro.cms.core.api.pool.MemoryChunk;

public class VideoFrame extends Frame {
	
	/**
	 * A sequence number of 0, named for P-frames.
	 */
	public static final int PFrameSequenceNumber = 0;
	
	private byte sequenceNumber;

	public VideoFrame(MemoryChunk memChunk, int size) {
		super(memChunk, size);
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VideoFrame [sequenceNumber=");
		builder.append(sequenceNumber);
		builder.append(", getDate()=");
		builder.append(getDate());
		builder.append(", getCodec()=");
		builder.append(getCodec());
		builder.append(", getSize()=");
		builder.append(getSize());
		builder.append(", getChannelId()=");
		builder.append(getChannelId());
		builder.append("]");
		return builder.toString();
	}
}
