/*
 * Decodes a text section made of two ints, then a string whose size comes from a third int.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;

public final class TextData extends ResponseData {
	private int use;
	private int cam;
	private String text;

	public int getUse() {
		return use;
	}

	public int getCam() {
		return cam;
	}

	public String getText() {
		return text;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		use = u.unpackInt();
		cam = u.unpackInt();
		int textSize = u.unpackInt();
		// The size read just above decides how much of the remaining input the string consumes.
		text = u.unpackString(textSize);

		// When assertions are on, any bytes left after the string fail this check.
		assert u.available() == 0;
	}

}
