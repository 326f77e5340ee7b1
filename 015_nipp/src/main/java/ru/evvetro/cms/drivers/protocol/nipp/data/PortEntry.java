package ru.evvetro.cms.drivers.protocol.nipp.data;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Port entry request data.
 */
public final class PortEntry extends RequestData
{
	private final int moduleId;

	private final int portId;

	private final int position;

	/**
	 * Required: packData writes the property right after the packed port word.
	 */
	private final PortEntryProp property;

	/**
	 * Creates instance of {@link PortEntry}.
	 * @param moduleId Module identifier.
	 * @param portId Port identifier.
	 * @param position Position 0-4095 within the matrix layout.
	 * @param property Port property data. Contains FES options for OSD/tables.
	 */
	public PortEntry(int moduleId, int portId, int position, PortEntryProp property)
	{
		assert moduleId >= 0 && moduleId <= 0xFFFF;
		assert portId >= 0 && portId <= 0x0F;
		assert position >= 0 && position <= 0xFFF;
		assert property != null;

		this.moduleId = moduleId;
		this.portId = portId;
		this.position = position;
		this.property = property;
	}

	@Override
	public void packData(BinaryPacker p)
	{
		assert this.property != null;

		p.packUnsignedShort(this.moduleId);
		// The port takes the low 4 bits and the position the upper 12. Port 3 at position 5 gives
		// 0x53; out-of-range values overlap when asserts are off.
		p.packUnsignedShort(this.portId | (this.position << 4));
		this.property.packData(p);
	}
}
