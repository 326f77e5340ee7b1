package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_CHAIN_MODE_RES:
	Описание			Тип		Размер(байт)	Значение
	StatusCUD			int		4				читается и не используется

*/

public final class SetChainModeResponseBody extends ResponseData
{
	public void unpackData(BinaryUnpacker unpacker)
			throws BufferUnderflowException
	{
		// The StatusCUD value is read only to consume its 4 bytes and is then discarded.
		unpacker.unpackInt();
	}
}
