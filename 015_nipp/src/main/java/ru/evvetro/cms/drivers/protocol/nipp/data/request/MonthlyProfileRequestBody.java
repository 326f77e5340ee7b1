package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Get statistics information
 */
public final class MonthlyProfileRequestBody extends RequestData {

	/** VSM's id */
	private final int vsmId; // unsigned int
	/** bit mask for channels */
	private final int channels; // unsigned int
	/** month for statistics */
	private final int month; // unsigned int

	/**
	 * Constructor (all fields are set in ctor);
	 */
	public MonthlyProfileRequestBody(int vsmId, int channels, int month) {
		super();
		this.vsmId = vsmId;
		this.channels = channels;
		this.month = month;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		// All three go out as ints; an unsigned value above Integer.MAX_VALUE must be passed as
		// its negative int bit pattern.
		p.packInt(vsmId);
		p.packInt(channels);
		p.packInt(month);
	}
}
