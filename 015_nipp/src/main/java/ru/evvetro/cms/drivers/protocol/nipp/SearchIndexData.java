/*
 * Carries the result of an index search: the list of matched indexes and the last index that was
 * checked, read back through plain accessors and a toString.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import java.util.List;

import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;

public final class SearchIndexData {
	private final List<DataIndex> matchedIndexes;
	private final DataIndex lastCheckedIndex;  
	
	/**
	 * True exactly when at least one index matched; an empty list, not null, stands for no
	 * matches.
	 */
	public boolean hasMachedIndexes() {
		if (matchedIndexes.size() > 0)
			return true;
		return false;
	}
	
	
	public final List<DataIndex> getMatchedIndexes() {
		return matchedIndexes;
	}
	
	public int getNumberOfMatchedIndexes() {
		return matchedIndexes.size();
	}
	
	/**
	 * Delegates to List.get, so an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public final DataIndex getMatchedIndex(int index) {
		return matchedIndexes.get(index);
	}
	
	public final DataIndex getLastCheckedIndex() {
		return lastCheckedIndex;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SearchIndexData [matchedIndexes=").append(matchedIndexes)
			.append(", lastCheckedIndex=").append(lastCheckedIndex)
			.append("]");
		return builder.toString();
	}
	
	public SearchIndexData(List<DataIndex> matchedIndexes, DataIndex lastCheckedIndex) {
		assert matchedIndexes != null;
		// Stores the caller's list itself without copying, so later changes to that list show
		// through the getters; lastCheckedIndex is not checked and may be null.
		this.matchedIndexes = matchedIndexes;
		this.lastCheckedIndex = lastCheckedIndex;
	}	
}
