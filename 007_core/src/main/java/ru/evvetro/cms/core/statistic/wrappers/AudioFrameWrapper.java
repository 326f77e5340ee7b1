/*
 * Adds a FrameInfo record to an audio frame by delegation. Every shown accessor forwards to the
 * wrapped frame, so the superclass state from super(null, 0) is not read by them.
 */
package ru.evvetro.cms.core.statistic.wrappers;

import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.FrameWithInfo;
import ru.evvetro.cms.core.statistic.FrameInfo;

public class AudioFrameWrapper extends AudioFrame implements FrameWithInfo {

	private AudioFrame frame;
	private FrameInfo info;
	
	public AudioFrameWrapper(AudioFrame frame) {
		super(null, 0);
		// Must be assigned before getCodec() is called below, since that override reads this
		// field.
		this.frame = frame;
		info = new FrameInfo();
		// The snapshot copies the wrapped frame's values once, at construction.
		info.frameTime = frame.getDate();
		info.size = frame.getSize();
		info.isVideo = false;
		info.channel = frame.getChannelId();
		info.codec = getCodec();
	}


	@Override
	public int getChannelId() {
		return frame.getChannelId();
	}


	@Override
	public byte[] getData() {
		return frame.getData();
	}


	@Override
	public void free() {
		 frame.free();
	}


	@Override
	public long getDate() {
		return frame.getDate();
	}


	@Override
	public int getSize() {
		return frame.getSize();
	}


	@Override
	public String getCodec() {
		return frame.getCodec();
	}

	@Override
	public FrameInfo getInfo() {
		return info;
	}
	
	
}
