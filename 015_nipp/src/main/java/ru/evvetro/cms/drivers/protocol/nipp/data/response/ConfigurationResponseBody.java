package ru.evvetro.cms.drivers.protocol.nipp.data.response;

import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.evvetro.cms.drivers.protocol.nipp.data.VsmConfiguration;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

/*
	Формат пакета NIPP_NCFG_RES:
	Описание			Тип		Размер(байт)	Значение
	Time difference		int		4
	Start time			int		4
	End time			int		4
	Reserved			long	8				Зарезервировано
	Количество ВСМ		int		4
	ВСМ №1				--		--				Описание формата далее
	ВСМ №2				--		--				Описание формата далее
	ВСМ №3				--		--				Описание формата далее
	............

*/

public final class ConfigurationResponseBody extends ResponseData
{
	private int timeDifference;
	private int startTime;
	private int endTime;
	private VsmConfiguration[] vsmConfigurations;

	public int getTimeDifference()
	{
		return timeDifference;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public int getEndTime()
	{
		return endTime;
	}

	public VsmConfiguration[] getVsmConfigurations()
	{
		return vsmConfigurations;
	}

	public void unpackData(final BinaryUnpacker unpacker)
			throws BufferUnderflowException, BufferUnpackException
	{
		timeDifference = unpacker.unpackInt();
		startTime = unpacker.unpackInt();
		endTime = unpacker.unpackInt();
		// The eight reserved bytes are read and discarded so that the VSM count after them is read
		// at the right offset.
		unpacker.unpackLong();  // зарезервировано

		final int count = unpacker.unpackInt();
		// A negative count, or one larger than the bytes still available, is rejected before
		// allocation, so a corrupt count cannot create an oversized array. A count of zero gives
		// an empty array.
		if (count < 0 || count > unpacker.available())
			throw new BufferUnpackException("invalid vsm count " + count);
		vsmConfigurations = new VsmConfiguration[count];
		for (int i = 0; i < count; ++i)
		{
			vsmConfigurations[i] = new VsmConfiguration();
			vsmConfigurations[i].unpackData(unpacker);
		}
	}
}
