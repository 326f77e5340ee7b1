/*
 * Declares storage for favorite search results: insert returns the stored result, while update and
 * remove return nothing; all calls may throw CMSException.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.exceptions.CMSException;

public interface FavoriteSearchResultRepository {
	public FavoriteSearchResult insert(FavoriteSearchResult searchResult) throws CMSException;

	public void update(FavoriteSearchResult searchResult) throws CMSException;

	public void remove(FavoriteSearchResult searchResult) throws CMSException;

	public Collection<FavoriteSearchResult> getAll() throws CMSException;

	/**
	 * Matches on user id, stream id, two long timestamps and the saved, shared and favorite flags,
	 * and yields one result rather than a collection.
	 */
	public FavoriteSearchResult find(int userId, int streamId, long dbTS1, long dbTS2, boolean dbSaved, boolean dbShared, boolean dbFavorite) throws CMSException;

	public boolean removeAll(int userId) throws CMSException;

}
