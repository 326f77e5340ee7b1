/*
 * Fetches every stored favorite search result from the service that Activator provides, keeping
 * the collection in a field that getAll returns once run has finished. A FavoritesServiceException
 * is rethrown wrapped in InvocationTargetException for the caller of run to handle. Until run
 * succeeds, getAll returns null.
 */
package ru.evvetro.cms.archive.search.view.widgets.favorites;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.ui.services.IRunnable;

/**
 * The class is responsible for retrieving favorite items from storage.
 * 
 */
public class FavoritesRunnable implements IRunnable {
    /**
     * The field is written by run and read through getAll; it stays null before run or after a
     * failed fetch.
     */
    private Collection<ArchiveSearchResult> all;

    /**
     * Getting favorite items
     */
    @Override
    public void run() throws InvocationTargetException, InterruptedException {
        try {
            FavoriteSearchResultService favoriteSearchResultService = Activator.getFavoriteSearchResultService();
            all = favoriteSearchResultService.getAll();
        } catch (FavoritesServiceException e) {
            // FavTree.setModel catches this wrapped exception and shows an error box.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Returns the fetched favorites
     */
    public Collection<ArchiveSearchResult> getAll() {
        return all;
    }
}
