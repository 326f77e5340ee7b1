package ru.evvetro.cms.drivers.protocol.nipp.data.request;

import ru.focusmedia.comms.binary.BinaryPacker;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

/**
 * Extended search index query
 */
public final class ExtendedSearchIndexRequestBody extends RequestData {

	/** maximum number of matches allowed */
	public static final int MAX_MATCHES = 1000000;

	/** maximum number of search conditions allowed */
	public static final int MAX_CONDITIONS = 16;

	/** number of items to get per search request */
	private final int countOfItemsPerSearch;

	/** maximum number of matches to search */
	private final int maxCountOfMatches;

	/** since what index should search be performed */
	private final DataIndex lastSearchResult;

	/** array of search conditions: alarms, connected devices and so forth */
	private final MdrSearchCondition[] conditions; // 0-16 conditions

	/**
	 * Constructor
	 * 
	 */
	public ExtendedSearchIndexRequestBody(int countOfItemsPerSearch,
			int maxCountOfMatches,
			DataIndex lastSearchResult,
			MdrSearchCondition[] conditions) {
		super();
		// The range 0..MAX_MATCHES is inclusive; countOfItemsPerSearch is not checked.
		if (maxCountOfMatches < 0 || maxCountOfMatches > MAX_MATCHES) {
			throw new IllegalArgumentException("too many matches requested");
		}
		// A null array is allowed and goes out as a zero count.
		if (conditions != null && conditions.length > MAX_CONDITIONS) {
			throw new IllegalArgumentException("too many conditions");
		}
		this.countOfItemsPerSearch = countOfItemsPerSearch;
		this.maxCountOfMatches = maxCountOfMatches;
		this.lastSearchResult = lastSearchResult;
		this.conditions = conditions;
	}

	/**
	 * Pack data into output binary stream;
	 */
	@Override
	public void packData(BinaryPacker p) {
		p.packInt(countOfItemsPerSearch);
		p.packInt(maxCountOfMatches);
		// With no lastSearchResult, a new DataIndex is packed in its place, so the index field is
		// always present.
		if (lastSearchResult != null) {
			lastSearchResult.packData(p);
		} else {
			new DataIndex().packData(p);
		}
		// The count precedes the entries, and the receiver reads exactly that many; every entry
		// must be non-null.
		int nConditions = conditions == null ? 0 : conditions.length;
		assert nConditions <= MAX_CONDITIONS;
		p.packInt(nConditions);
		for (int i = 0; i < nConditions; ++i) {
			assert conditions[i] != null;
			conditions[i].packData(p);
		}
	}
}
