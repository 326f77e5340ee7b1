/*
 * Reads one camera's settings from a response buffer: an int flag, then a name read as a C string
 * through MAX_NAME_LEN.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

public final class CameraConfiguration extends ResponseData {
	public static final int MAX_NAME_LEN = 20;
	
	private int used;
	private String name;

	public int getUsed() {
		return used;
	}
	
	public String getName() {
		return name;
	}

	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
		used = u.unpackInt();
		// The name is read only after the int, matching the field order of the response; swapping
		// the two reads would misparse both.
		name = u.unpackCStringBuf(MAX_NAME_LEN);
	}
}
