/*
 * Decodes the authentication reply body, which is a single 4-byte int result. getResult holds 0
 * until unpackData has read it in NIPP byte order.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_AUTH_RES:
	Описание	Тип		Размер(байт)	Значение
	Result		int		4
*/

public final class AuthenticationResponseBody extends ResponseData
{
	private int result;

	public int getResult()
	{
		return result;
	}

	public void unpackData(final BinaryUnpacker unpacker)
		throws BufferUnderflowException
	{
		result = unpacker.unpackInt();
	}
}
