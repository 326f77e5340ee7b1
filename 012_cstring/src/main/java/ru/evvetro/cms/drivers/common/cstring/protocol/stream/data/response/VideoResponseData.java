/*
 * Splits a recorded-frame response into a fixed header followed by optional video, audio and text
 * sections. The header is read first because its length fields give the size of each later
 * section. Each section is cut to exactly that many bytes before its own class decodes it.
 * Sections that are absent stay null.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.AudioData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.DbHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.TextData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.VideoData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class VideoResponseData extends ResponseData {

	private DbHeader videoHeader;
	private VideoData videoData;
	private AudioData audioData;
	private TextData textData;

	public DbHeader getVideoHeader() {
		return videoHeader;
	}

	public VideoData getVideoData() {
		return videoData;
	}

	public AudioData getAudioData() {
		return audioData;
	}

	public TextData getTextData() {
		return textData;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		videoHeader = new DbHeader();
		// The header gets a 77-byte slice, matching the length DbHeader asserts on.
		videoHeader.unpack(u.unpackBinary(DbHeader.DB_HEADER_LENGTH));

		// A video length of zero means no video section. Otherwise the slice below is taken
		// without checking how many bytes remain.
		if (videoHeader.getVideoLength() == 0) {
			videoData = null;
		} else {
			assert videoHeader.getVideoLength() > 0;
			videoData = new VideoData();
			videoData.unpack(u.unpackBinary(videoHeader.getVideoLength()));
		}

		// Audio is also skipped when the input ends after the video, even if the header gives an
		// audio length.
		if (videoHeader.getAudioLength() == 0 || u.available() == 0) {
			audioData = null;
		} else {
			assert videoHeader.getAudioLength() > 0;
			audioData = new AudioData();
			audioData.unpack(u.unpackBinary(videoHeader.getAudioLength()));

		}

		if (videoHeader.getTextLength() == 0 || u.available() == 0) {
			textData = null;
		} else {
			assert videoHeader.getTextLength() > 0;
			textData = new TextData();
			textData.unpack(u.unpackBinary(videoHeader.getTextLength()));
		}

		assert u.available() == 0;

	}

}
