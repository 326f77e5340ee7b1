package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Enqueue search condition
 */
public final class SetChainModeRequestBody extends RequestData {

	/** maximum number of search conditions allowed */
	public static final int MAX_CONDITIONS = 16;

	/** array of search conditions: alarms, connected devices and so forth */
	private final MdrSearchCondition[] conditions; // 0-16 conditions

	/**
	 * Constructor (all fields are set in ctor);
	 */
	public SetChainModeRequestBody(MdrSearchCondition[] conditions) {
		super();
		// Null and empty arrays both go out as a count of zero.
		if (conditions != null && conditions.length > MAX_CONDITIONS) {
			throw new IllegalArgumentException("too many conditions");
		}
		this.conditions = conditions;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		// The count goes before the entries so the receiver knows how many conditions to read; a
		// null element cannot be packed.
		int nConditions = conditions == null ? 0 : conditions.length;
		assert nConditions <= MAX_CONDITIONS;
		p.packInt(nConditions);
		for (int i = 0; i < nConditions; ++i) {
			assert conditions[i] != null;
			conditions[i].packData(p);
		}
	}
}
