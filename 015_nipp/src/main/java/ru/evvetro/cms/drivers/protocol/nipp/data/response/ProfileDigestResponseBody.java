/*
 * Decodes a profile-digest reply: a 4-byte port id, then a ProfileDigest that reads the rest of
 * its fields from the same unpacker. Until unpackData runs, getPortId returns 0 and
 * getProfileDigest returns null.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.ProfileDigest;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_PROFILE_RES:
	Описание			Тип		Размер(байт)	Значение
	PortID				int		4
	Дайджест профиля	--		--				Смотри формат ниже.
*/

public final class ProfileDigestResponseBody extends ResponseData
{
	private int portId;
	private ProfileDigest profileDigest;

	public int getPortId()
	{
		return portId;
	}

	public ProfileDigest getProfileDigest()
	{
		return profileDigest;
	}

	public void unpackData(final BinaryUnpacker unpacker) throws BufferUnderflowException, BufferUnpackException
	{
		portId = unpacker.unpackInt();
		// The digest is created new here and fills itself from the unpacker's current position,
		// just after the port id.
		profileDigest = new ProfileDigest();
		profileDigest.unpackData(unpacker);
	}
}
