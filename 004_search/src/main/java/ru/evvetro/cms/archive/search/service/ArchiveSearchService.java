package ru.evvetro.cms.archive.search.service;

import java.util.List;

import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;

/**
 * Service for executing searches in different archives
 */
public interface ArchiveSearchService {

    /**
     * Run a search for the specified search modules
     *
     * @param searchModules modules for search
     * @return array of executed threads for the specified modules
     */
    public Thread[] search(List<ArchiveSearchModule> searchModules);

    /**
     * Add a clients callback for search
     *
     * @param client callback search notifications
     */
    public void addSearchResultClient(SearchClient client);

    /**
     * Remove a clients callback
     *
     * @param client callback search notifications
     */
    public void removeSearchResultClient(SearchClient client);

    /**
     * Remove all callbacks
     */
    public void removeAllClients();

    /**
     * Check whether the search is being performed
     *
     * @return search status
     */
    public boolean isSearching();
}
