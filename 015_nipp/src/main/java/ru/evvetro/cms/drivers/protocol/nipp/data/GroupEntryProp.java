/*
 * Packs a group's flags and circulation time into four unsigned bytes: a flag byte, the time byte,
 * then two zero bytes.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

public final class GroupEntryProp extends RequestData {
	private final boolean circulationFlag;
	private final boolean activeFlag;
	private final short circulationTimesec;

	public GroupEntryProp(boolean circulationFlag, boolean activeFlag, short circulationTimesec) {
		// The time must fit one unsigned byte, 0 to 255, because packData writes it as one.
		assert circulationTimesec >= 0 && circulationTimesec <= 0xFF;

		this.circulationFlag = circulationFlag;
		this.activeFlag = activeFlag;
		this.circulationTimesec = circulationTimesec;
	}

	public void packData(BinaryPacker p) {
		// Bit 0 is circulationFlag and bit 1 is activeFlag; e.g. both set give 0x03, and only
		// activeFlag gives 0x02.
		int b = 0;
		if (circulationFlag)
			b |= 0x01;
		if (activeFlag)
			b |= 0x02;

		p.packUnsignedByte(b);
		p.packUnsignedByte(circulationTimesec);
		p.packUnsignedByte(0);
		p.packUnsignedByte(0);
	}
}
