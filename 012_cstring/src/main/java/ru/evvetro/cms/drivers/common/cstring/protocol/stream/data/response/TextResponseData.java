/*
 * Wraps a standalone text response. unpackData creates a TextData and hands it the same unpacker,
 * so the text layout must fill the rest of the payload.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.data.TextData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class TextResponseData extends ResponseData {

	private TextData textData;

	public TextData getTextData() {
		return textData;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		// Replaced on each call, not reused.
		textData = new TextData();
		textData.unpackData(u);
	}

}
