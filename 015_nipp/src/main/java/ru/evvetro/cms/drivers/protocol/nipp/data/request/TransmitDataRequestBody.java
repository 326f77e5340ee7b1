/*
 * Request body asking for the media data identified by one DataIndex. packData delegates entirely
 * to that index, so the body on the wire is exactly the index's packed form.
 */
package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Get media data
 */
public final class TransmitDataRequestBody extends RequestData {

	/** proposal data index */
	private final DataIndex indexOfRequestedData;

	/**
	 * Constructor
	 */
	public TransmitDataRequestBody(DataIndex indexOfRequestedData) {
		super();
		// With assertions disabled a null index is accepted, and packData then throws a
		// NullPointerException.
		assert indexOfRequestedData != null;
		this.indexOfRequestedData = indexOfRequestedData;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		indexOfRequestedData.packData(p);
	}
}
