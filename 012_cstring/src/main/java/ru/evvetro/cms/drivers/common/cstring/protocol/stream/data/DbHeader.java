/*
 * Decodes the fixed-size header that comes before the video, audio and text sections of a stream
 * response. unpackData reads the fields in wire order, and the getters expose them. getFrameTime
 * joins the two time fields into one millisecond count. The video, audio and text lengths read
 * here tell VideoResponseData how many bytes each following section spans.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class DbHeader extends ResponseData {
	/**
	 * This is the sum of the field widths read in unpackData: 21 bytes of leading unsigned fields,
	 * 28 bytes of seven ints, 16 bytes of name buffer and 12 bytes of reserved ints, giving 77.
	 */
	public static final int DB_HEADER_LENGTH = 77;
	public static final int CAMERA_NAME_MAX_LEN = 16;

	private long frameTimeSec;
	private long frameTimeMilliSec;
	private int channel;
	private int videoType;
	private int recType;
	private int recCause;
	private int event;
	private int recResolution;
	private int recQuality;
	private int recFrameRate;
	private int frameType;
	private int frameSeq;
	private int timezone;
	private int videoLength;
	private int audioLength;
	private int textLength;
	private int encryptionKey;
	private int watermarkKey;
	private int backIFrameOffset;
	private String cameraName;

	/**
	 * Seconds are scaled to milliseconds and the millisecond part is added, so 10 s and 250 ms
	 * give 10250. Long arithmetic keeps unsigned 32-bit seconds from overflowing.
	 */
	public long getFrameTime() {
		return frameTimeSec * 1000 + frameTimeMilliSec;
	}

	public long getFrameTimeSec() {
		return frameTimeSec;
	}

	public long getFrameTimeMilliSec() {
		return frameTimeMilliSec;
	}

	public int getChannel() {
		return channel;
	}

	public int getVideoType() {
		return videoType;
	}

	public int getRecType() {
		return recType;
	}

	public int getRecCause() {
		return recCause;
	}

	public int getEvent() {
		return event;
	}

	public int getRecResolution() {
		return recResolution;
	}

	public int getRecQuality() {
		return recQuality;
	}

	public int getRecFrameRate() {
		return recFrameRate;
	}

	public int getFrameType() {
		return frameType;
	}

	public int getFrameSeq() {
		return frameSeq;
	}

	public int getTimezone() {
		return timezone;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public int getTextLength() {
		return textLength;
	}

	public int getEncryptionKey() {
		return encryptionKey;
	}

	public int getWatermarkKey() {
		return watermarkKey;
	}

	public int getBackIFrameOffset() {
		return backIFrameOffset;
	}

	public String getCameraName() {
		return cameraName;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		assert u.available() == DB_HEADER_LENGTH;

		// Milliseconds come before seconds on the wire, so these two reads must stay in this
		// order.
		frameTimeMilliSec = u.unpackUnsignedInt();
		frameTimeSec = u.unpackUnsignedInt();
		channel = u.unpackUnsignedShort();
		videoType = u.unpackUnsignedByte();
		recType = u.unpackUnsignedShort();
		recCause = u.unpackUnsignedShort();
		event = u.unpackUnsignedByte();
		recResolution = u.unpackUnsignedByte();
		recQuality = u.unpackUnsignedByte();
		recFrameRate = u.unpackUnsignedByte();
		frameType = u.unpackUnsignedByte();
		frameSeq = u.unpackUnsignedByte();
		timezone = u.unpackInt();
		videoLength = u.unpackInt();
		audioLength = u.unpackInt();
		textLength = u.unpackInt();
		encryptionKey = u.unpackInt();
		watermarkKey = u.unpackInt();
		backIFrameOffset = u.unpackInt();
		// The name is read from a buffer bounded by CAMERA_NAME_MAX_LEN.
		cameraName = u.unpackCStringBuf(CAMERA_NAME_MAX_LEN);
		// three trailing reserved ints
		u.unpackInt();
		u.unpackInt();
		u.unpackInt();

		// Checked only when assertions are on, this confirms that the layout used up the whole
		// header.
		assert u.available() == 0;
	}

}
