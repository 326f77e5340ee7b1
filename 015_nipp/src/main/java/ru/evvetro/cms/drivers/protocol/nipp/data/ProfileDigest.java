/*
 * Reads a profile digest response: two unsigned 32-bit times, a signed type and length, then a
 * fixed DIGEST_LEN-byte block.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/**
 * Profile digest response data.
 */
public final class ProfileDigest extends ResponseData
{
	/**
	 * Digest buffer length.
	 */
	public static final int DIGEST_LEN = 240;

	private long startTime;

	private long endTime;

	private int type;

	private int len;

	private byte[] digest;

	public long getStartTime()
	{
		return this.startTime;
	}

	public long getEndTime()
	{
		return this.endTime;
	}

	public int getType()
	{
		return this.type;
	}

	public int getLen()
	{
		return this.len;
	}

	public byte[] getDigest()
	{
		return this.digest;
	}

	@Override
	public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException
	{
		// Each call consumes from the same unpacker, so this order must match the sender's layout.
		this.startTime = u.unpackUnsignedInt();
		this.endTime = u.unpackUnsignedInt();
		this.type = u.unpackInt();
		this.len = u.unpackInt();
		// Always reads DIGEST_LEN bytes whatever len says; len is only exposed through getLen.
		this.digest = u.unpackBytes(DIGEST_LEN);
	}
}
