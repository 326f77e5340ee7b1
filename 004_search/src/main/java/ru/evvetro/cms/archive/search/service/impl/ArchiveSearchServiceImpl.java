/*
 * Starts one search thread per distinct playback provider found among the given modules, and
 * serves as the SearchClient those threads report back to. Results, start notices and completion
 * are forwarded to the clients registered here. An atomic counter is set to the number of provider
 * threads and drops by one on each thread's searchDone. Clients get searchDone only when the
 * counter reaches zero, and isSearching reports whether it is still nonzero.
 */
package ru.evvetro.cms.archive.search.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.service.ArchiveSearchService;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;

public class ArchiveSearchServiceImpl implements ArchiveSearchService, SearchClient {
    private static final Logger logger = LoggerFactory.getLogger(ArchiveSearchServiceImpl.class);
    /**
     * Add and clear change this list in place under the instance lock, while
     * removeSearchResultClient swaps in a fresh copy.
     */
    private List<SearchClient> clients;
    /**
     * Number of provider threads that have not yet reported searchDone.
     */
    private final AtomicInteger startedSearch = new AtomicInteger(0);

    public ArchiveSearchServiceImpl() {
        clients = new ArrayList<>(2);
    }

    @Override
    public Thread[] search(List<ArchiveSearchModule> searchModules) {
        List<PlaybackProvider> providers = new ArrayList<>();

        for (ArchiveSearchModule searchModule : searchModules) {
            try {
                // An init failure is only logged, and the module still takes part in the search.
                searchModule.initParametersBeforeSearch();
            } catch (DeviceException ex) {
                logger.error("Error while init search conditions", ex);
            }
            // Deduplicates providers by equals, so three modules on two providers yield two
            // threads.
            if (!providers.contains(searchModule.getPlaybackProvider())) {
                providers.add(searchModule.getPlaybackProvider());
            }
        }

        SearchThread[] threads = new SearchThread[providers.size()];
        // Set before any thread starts, so an early finisher decrements from the full count. With
        // an empty module list it stays 0, no thread runs and clients never get searchDone.
        startedSearch.set(providers.size());
        // Clients see the provider list before any thread can deliver results.
        searchStart(providers);
        for (int k = 0; k < threads.length; k++) {
            PlaybackProvider playbackProvider = providers.get(k);
            // Each thread receives the full module list and keeps only those of its own provider.
            threads[k] = new SearchThread(playbackProvider, searchModules, this);
            threads[k].start();
        }

        return threads;
    }

    @Override
    public synchronized void addSearchResultClient(SearchClient client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    @Override
    public void removeSearchResultClient(SearchClient client) {
        // Copy, remove, then swap the reference, so a loop already iterating the old list is
        // unaffected.
        List<SearchClient> tmp = new ArrayList<SearchClient>(clients);
        tmp.remove(client);
        clients = tmp;
    }

    @Override
    public synchronized void removeAllClients() {
        clients.clear();
    }

    @Override
    public boolean isSearching() {
        if (startedSearch.get() != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized void notify(ArchiveSearchResult searchResult) {
        for (SearchClient client : clients) {
            client.notify(searchResult);
        }
    }

    @Override
    public void searchStart(List<PlaybackProvider> providers) {
        for (SearchClient client : clients) {
            client.searchStart(providers);
        }
    }

    @Override
    public synchronized void searchDone() {
        // Only the call that brings the counter to zero notifies clients. With 2 providers, the
        // first call goes 2→1 and does nothing, and the second goes 1→0 and notifies.
        if (startedSearch.decrementAndGet() == 0) {
            for (SearchClient client : clients) {
                client.searchDone();
            }
        }
        // Surplus searchDone calls would push the counter below zero, so it is reset to 0 to keep
        // isSearching correct.
        if (startedSearch.get() < 0) {
            logger.error("Counter is in invalid state! Cannot be less than zero. Value: {}", startedSearch.get());
            startedSearch.set(0);
        }
    }
}
