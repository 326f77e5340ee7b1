/*
 * Decodes a media reply: a MediaLink, then raw media bytes that run to the end of the packet. The
 * link must be unpacked first because the media data is whatever remains after it.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaLink;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_IMAGE_RES:
	Описание			Тип		Размер(байт)	Значение
	Media link			--		--				MediaLink обычный
	Медиаданные									хвост длиной до конца пакета

*/

public final class TransmitMediaDataResponseBody extends ResponseData
{
	private Binary mediaData;
	private MediaLink mediaLink;

	public Binary getMediaData()
	{
		return mediaData;
	}

	public void unpackData(final BinaryUnpacker unpacker)
		throws BufferUnderflowException, BufferUnpackException
	{
		mediaLink = new MediaLink();
		mediaLink.unpackData(unpacker);
		// This takes every byte still available, so it has to be the last read.
		mediaData = unpacker.unpackBinaryAvailable();
	}

	public MediaLink getMediaLink()
	{
		return mediaLink;
	}
}
