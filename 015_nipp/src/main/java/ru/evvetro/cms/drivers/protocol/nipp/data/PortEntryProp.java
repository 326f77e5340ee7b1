/*
 * Packs port properties as two unsigned 16-bit words: a flags word, then the server id.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Port property request data.
 */
public final class PortEntryProp extends RequestData
{
	private final boolean fesOnOsd;

	private final boolean fesOnList;

	private final short joystickCamId;

	private final int serverId;

	/**
	 * Creates instance of {@link PortEntryProp}.
	 */
	public PortEntryProp(boolean fesOnOsd, boolean fesOnList, short joystickCamId, int serverId)
	{
		assert joystickCamId >= 0 && joystickCamId <= 0xFF;
		assert serverId >= 0 && serverId <= 0xFFFF;

		this.fesOnOsd = fesOnOsd;
		this.fesOnList = fesOnList;
		this.joystickCamId = joystickCamId;
		this.serverId = serverId;
	}

	@Override
	public void packData(BinaryPacker p)
	{
		int flagsWord = 0;

		if (this.fesOnOsd)
		{
			flagsWord |= 0x01;
		}

		if (this.fesOnList)
		{
			flagsWord |= 0x02;
		}

		// The joystick camera id fills the high byte; e.g. fesOnOsd true, fesOnList false and
		// joystickCamId 5 give 0x0501. The 0..0xFF assert keeps it off the flag bits.
		flagsWord |= (this.joystickCamId << 8);
		p.packUnsignedShort(flagsWord);

		p.packUnsignedShort(this.serverId);
	}
}
