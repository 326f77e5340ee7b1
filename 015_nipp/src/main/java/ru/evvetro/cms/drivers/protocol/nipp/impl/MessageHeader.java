/*
 * Holds, packs and parses the fixed 12-byte NIPP message header: a 4-byte id, a 4-byte total
 * length, and two 2-byte unsigned version numbers, all in NippSession's byte order. The static
 * helpers convert between total length and body length, which differ by exactly the header size.
 * pack and unpack use the same field order, so a packed header unpacks to the same values.
 */
package ru.evvetro.cms.drivers.protocol.nipp.impl;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.session.client.basic.AbstractMessageHeader;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

public final class MessageHeader
	extends AbstractMessageHeader<Integer>
{
	public static final int UNKNOWN_MESSAGE_LENGTH = -1;
	/**
	 * The 12 bytes are 4 for the id, 4 for the length, and 2 each for the major and minor version.
	 */
	public static final int HEADER_LENGTH = 12;

	private int messageId;
	private int messageLength;  // note: equals HEADER_LENGTH plus body length, or -1 (if unknown length)
	private int majorVersion;
	private int minorVersion;

	public MessageHeader()
	{
		super();
	}

	public MessageHeader(final int messageId,
						 final int messageLength,
						 final int majorVersion, final int minorVersion)
	{
		// Unknown length (-1) is allowed here, but unpack never produces it, since it rejects any
		// length below 12.
		assert ((messageLength >= HEADER_LENGTH) || (messageLength == UNKNOWN_MESSAGE_LENGTH));
		this.messageId = messageId;
		this.messageLength = messageLength;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public static int messageLengthByBodyLength(final int bodyLength)
	{
		assert (bodyLength >= 0);
		// The total length counts the header itself, so a 20-byte body gives 32.
		return HEADER_LENGTH + bodyLength;
	}

	public static int messageLengthByBody(final Binary body)
	{
		// A null body counts as empty, which gives 12.
		return messageLengthByBodyLength((body == null) ? 0 : body.length());
	}

	public static int bodyLengthByMessageLength(final int messageLength)
	{
		assert (messageLength >= HEADER_LENGTH);
		// For example, 32 gives a 20-byte body. A length of -1 breaks the assertion above when
		// assertions are enabled.
		return messageLength - HEADER_LENGTH;
	}

	public int getMessageId()
	{
		return messageId;
	}

	public int getMessageLength()
	{
		return messageLength;
	}

	public int getMajorVersion()
	{
		return majorVersion;
	}

	public int getMinorVersion()
	{
		return minorVersion;
	}

	@Override
	public String toString()
	{
		return String.format("message-id: %d, message-length: %d, major-version: %d, minor-version: %d",
				messageId, messageLength, majorVersion, minorVersion);
	}

	@Override
	public Integer getId()
	{
		return messageId;
	}

	/**
	 * Requires a known length; for a header built with -1, the precondition in
	 * bodyLengthByMessageLength fails.
	 */
	public int getBodyLength()
	{
		return bodyLengthByMessageLength(messageLength);
	}

	public void setBodyLength(final int bodyLength)
	{
		messageLength = messageLengthByBodyLength(bodyLength);
	}

	/**
	 * The field order must match unpack exactly, because the receiver reads the bytes by position.
	 */
	public Binary pack()
	{
		final BinaryPacker packer = new BinaryPacker(NippSession.NIPP_BYTE_ORDER);
		packer.packInt(messageId);
		packer.packInt(messageLength);
		packer.packUnsignedShort(majorVersion);
		packer.packUnsignedShort(minorVersion);
		assert (packer.size() == HEADER_LENGTH);
		return packer.toBinary();
	}

	public void unpack(final Binary buf) throws BufferUnderflowException, BufferUnpackException
	{
		if (buf == null)
			throw new BufferUnderflowException("buffer must not be null");
		// The buffer must hold exactly one header, so the caller has to split off the first 12
		// bytes of a message before calling.
		if (buf.length() != HEADER_LENGTH)
			throw new BufferUnderflowException("invalid buffer length, header length must be " + HEADER_LENGTH);

		final BinaryUnpacker unpacker = new BinaryUnpacker(buf, NippSession.NIPP_BYTE_ORDER);
		messageId = unpacker.unpackInt();
		messageLength = unpacker.unpackInt();
		majorVersion = unpacker.unpackUnsignedShort();
		minorVersion = unpacker.unpackUnsignedShort();

		assert (unpacker.available() == 0);
		// This check runs after all fields are read, so on failure the object already holds the
		// bad values.
		if (messageLength < HEADER_LENGTH)
			throw new BufferUnpackException("header contains invalid message-length " + messageLength);
	}
}
