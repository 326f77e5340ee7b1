/*
 * Wraps a standalone audio response. unpackData builds a fresh AudioData and lets it read the same
 * unpacker, so the whole remaining payload becomes audio.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.AudioData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class AudioResponseData extends ResponseData {

	private AudioData audioData;

	public AudioData getAudioData() {
		return audioData;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		// Replaced on each call, not refilled.
		audioData = new AudioData();
		audioData.unpackData(u);
	}
}
