/*
 * Declares storage for saved search results. Each result is keyed by user, context, a long begin
 * and end range, and three flags for motion, sound and edge. Listeners get only a change signal.
 */
package ru.evvetro.cms.core.services;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;

public interface FavoritesService {

    /**
     * Adds favorite to DB.
     */
    void add(FavoriteSearchResult result) throws FavoritesServiceException;

    /**
     * Unlike add and remove, this has no doc comment here, but it throws the same checked
     * exception.
     */
    void update(FavoriteSearchResult favorite) throws FavoritesServiceException;

    /**
     * Removes favorite from DB.
     */
    void remove(FavoriteSearchResult result) throws FavoritesServiceException;

    Collection<FavoriteSearchResult> getAll() throws FavoritesServiceException;

    /**
     * Checks whether Favorites DB contains such information.
     */
    boolean contains(int userId, int contextId, long begin, long end, boolean withMotion, boolean withSound,
                     boolean withEdge) throws FavoritesServiceException;

    /**
     * Takes the same key as contains, but returns the matching stored result instead of a boolean.
     */
    FavoriteSearchResult find(int userId, int contextId, long begin, long end, boolean withMotion, boolean withSound,
                              boolean withEdge) throws FavoritesServiceException;

    /**
     * The callback has no arguments, so a listener has to re-read the data, for example through
     * getAll, to learn what changed.
     */
    void addFavoritesListener(FavoritesListener l);

    void removeFavoritesListener(FavoritesListener l);

    // Just notification
    interface FavoritesListener {
        /**
         * Dude! Something in DB's Favorites has changed.
         */
        void favoritesModified();
    }

}
