package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Search index query
 */
public final class SearchIndexRequestBody extends RequestData {

	/** maximum number of matches allowed */
	public static final int MAX_MATCHES = 1000;

	/** maximum number of search conditions allowed */
	public static final int MAX_CONDITIONS = 16;

	/** maximum number of matches to search */
	private final int maxCountOfMatches;

	/** array of search conditions: alarms, connected devices and so forth */
	private final MdrSearchCondition[] conditions; // 0-16 conditions

	/**
	 * Constructor (all fields are set in ctor);
	 */
	public SearchIndexRequestBody(int maxCountOfMatches,
			MdrSearchCondition[] conditions) {
		super();
		// The limit here is 1000, far below the extended search request; zero is accepted.
		if (maxCountOfMatches < 0 || maxCountOfMatches > MAX_MATCHES) {
			throw new IllegalArgumentException("too many matches requested");
		}
		// A null array is allowed and goes out as a zero count.
		if (conditions != null && conditions.length > MAX_CONDITIONS) {
			throw new IllegalArgumentException("too many conditions");
		}
		this.maxCountOfMatches = maxCountOfMatches;
		this.conditions = conditions;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		assert maxCountOfMatches <= MAX_MATCHES;
		p.packInt(maxCountOfMatches);
		// The count goes first, then that many conditions, so each array element must be non-null.
		int nConditions = conditions == null ? 0 : conditions.length;
		assert nConditions <= MAX_CONDITIONS;
		p.packInt(nConditions);
		for (int i = 0; i < nConditions; ++i) {
			assert conditions[i] != null;
			conditions[i].packData(p);
		}
	}
}
