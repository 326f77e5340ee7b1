package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaLink;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета с данными цепочки:
	Описание			Тип		Размер(байт)	Значение
	Media link			--		--				MediaLink
	Данные порции в цепочке						хвост длиной до конца пакета

*/

public final class TransmitChainDataResponseBody extends ResponseData
{
	private MediaLink mediaLink;
	private Binary mediaData;

	public MediaLink getMediaLink()
	{
		return mediaLink;
	}

	public Binary getMediaData()
	{
		return mediaData;
	}

	public void unpackData(BinaryUnpacker unpacker)
		throws BufferUnderflowException, BufferUnpackException
	{
		mediaLink = new MediaLink();
		mediaLink.unpackData(unpacker);
		// The media link must be unpacked first, because this call takes every remaining byte. No
		// field can be read after it.
		mediaData = unpacker.unpackBinaryAvailable();
	}
}
