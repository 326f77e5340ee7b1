package ru.evvetro.cms.archive.search.service;

import java.util.Collection;
import java.util.Comparator;

import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;

/**
 * Registry of favorite archive search results. It is also a Comparator over ArchiveSearchResult,
 * so callers can sort or match results with the ordering the implementation defines. Listeners
 * registered here are told about additions and removals made through this service. The add,
 * update, remove, getAll and contains methods report registry failures as
 * FavoritesServiceException. Dispose only drops the listeners and leaves the stored favorites
 * untouched.
 */
public interface FavoriteSearchResultService extends Comparator<ArchiveSearchResult> {

    /**
     * Add a favorite
     *
     * @param searchResult favorite
     * @throws FavoritesServiceException thrown if an exception occurs while adding favorite to favorites registry
     */
    public void add(ArchiveSearchResult searchResult) throws FavoritesServiceException;

    /**
     * Update a favorite
     *
     * @param searchResult favorite
     * @throws FavoritesServiceException thrown if favorite is not in the registry or exception occurs while updating favorite to favorites registry
     */
    public void update(ArchiveSearchResult searchResult) throws FavoritesServiceException;

    /**
     * Remove a favorite
     *
     * @param searchResult favorite
     * @throws FavoritesServiceException thrown if an exception occurs while removing favorite from favorites registry
     */
    public void remove(ArchiveSearchResult searchResult) throws FavoritesServiceException;

    /**
     * Get all favorites
     *
     * @return collection of favorites
     * @throws FavoritesServiceException thrown if an exception occurs while reading favorites registry
     */
    public Collection<ArchiveSearchResult> getAll() throws FavoritesServiceException;

    /**
     * Check whether the specified favorite exists in the registry
     *
     * @param searchResult favorite
     * @return boolean if exists
     * @throws FavoritesServiceException thrown if an exception occurs while reading favorites registry
     */
    public boolean contains(ArchiveSearchResult searchResult) throws FavoritesServiceException;

    /**
     * Remove all modification listeners
     */
    public void dispose();

    /**
     * Add a favorites changes listener
     *
     * @param listener listener to add
     */
    public void addModificationListener(FavoriteSearchResultService.ModificationListener listener);

    /**
     * Remove a favorites changes listener
     *
     * @param listener listener to remove
     */
    public void removeModificationListener(FavoriteSearchResultService.ModificationListener listener);

    /**
     * Listener for any modifications of favorites
     */
    public interface ModificationListener {

        /**
         * Notifies listeners about added favorites
         *
         * @param result added favorite
         */
        public void favoriteAdded(ArchiveSearchResult result);

        /**
         * Notifies listeners about removed favorites
         *
         * @param result removed favorite
         */
        public void favoriteRemoved(ArchiveSearchResult result);
    }
}
