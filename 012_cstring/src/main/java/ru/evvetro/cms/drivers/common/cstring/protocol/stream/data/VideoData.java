/*
 * Holds the raw video payload of a stream response, taking every byte left in the unpacker as one
 * binary block that getData exposes.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class VideoData extends ResponseData {
	public static final int VIDEO_DATA_SIZE_MAX = 768 * 1024;

	private Binary data;

	public Binary getData() {
		return data;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		// This cap of 768 KiB (786432 bytes) is checked only with assertions on; larger input
		// passes when they are off.
		assert u.available() <= VIDEO_DATA_SIZE_MAX;
		this.data = u.unpackBinaryAvailable();
	}

}
