package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.data.GroupConfiguration;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Set group configuration
 */
public final class SetGroupRequestBody extends RequestData {

	/** setup group configuration */
	private final GroupConfiguration groupConfiguration;

	/**
	 * Constructor (all fields are set in ctor);
	 */
	public SetGroupRequestBody(GroupConfiguration groupConfiguration) {
		super();
		// With assertions off, a null here reaches packData and fails at
		// groupConfiguration.packData.
		assert groupConfiguration != null;
		this.groupConfiguration = groupConfiguration;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		assert groupConfiguration != null;
		groupConfiguration.packData(p);
	}

}
