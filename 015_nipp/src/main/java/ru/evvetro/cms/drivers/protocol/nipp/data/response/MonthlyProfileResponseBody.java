/*
 * Decodes a profile reply: a 4-byte port number, then a MonthlyProfile that reads its own fields
 * from the same unpacker. The port must be consumed first because the profile's bytes start right
 * after it. Before unpackData runs, the getters return 0 and null.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.MonthlyProfile;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_PROFILE_RES:
	Описание			Тип		Размер(байт)	Значение
	Номер порта			int 	4
	Monthly profile		--		--				Смотри формат описания ниже.

*/
public class MonthlyProfileResponseBody extends ResponseData {
	private int portId;
	private MonthlyProfile monthlyProfile;

	public int getPortId() {
		return portId;
	}

	public MonthlyProfile getMonthlyProfile() {
		return monthlyProfile;
	}

	public void unpackData(BinaryUnpacker unpacker)
			throws BufferUnderflowException, BufferUnpackException {
		portId = unpacker.unpackInt();
		// A fresh profile is built on each call, so a repeated unpack replaces the earlier object
		// rather than changing it.
		monthlyProfile = new MonthlyProfile();
		monthlyProfile.unpackData(unpacker);
	}
}
