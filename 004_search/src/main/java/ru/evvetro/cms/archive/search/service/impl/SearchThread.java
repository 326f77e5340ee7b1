/*
 * Runs, on its own thread, the search modules that belong to one playback provider, one after
 * another, sending results to the given SearchClient. Before each module it synchronizes with the
 * provider, connects if the state is not Connected, then frees the provider and starts the
 * module's search. searchDone is called in a finally block, so it is reported on every exit path:
 * normal end, interrupt or device error.
 */
package ru.evvetro.cms.archive.search.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;

/**
 * Execute a search in the playback provider
 */
public class SearchThread extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(SearchThread.class);
    private final List<ArchiveSearchModule> searchModules = new ArrayList<>();
    private final PlaybackProvider playbackProvider;
    private final SearchClient searchClient;

    public SearchThread(PlaybackProvider provider, List<ArchiveSearchModule> searchModules, SearchClient searchClient) {
        playbackProvider = provider;
        this.searchClient = searchClient;

        // Keeps only the modules whose provider equals this thread's provider, in their original
        // list order.
        for (ArchiveSearchModule module : searchModules) {
            if (module.getPlaybackProvider().equals(provider)) {
                this.searchModules.add(module);
            }
        }
    }

    @Override
    public void run() {
        try {
            for (ArchiveSearchModule searchModule : searchModules) {
                // The interrupt flag is checked before each module, so a module already running
                // finishes, and the remaining modules are skipped.
                if (!isInterrupted()) {
                    DeviceState state = null;
                    try {
                        state = playbackProvider.synchronize();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag before returning; the outer finally still
                        // reports searchDone.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    try {
                        if (!(state instanceof Connected)) {
                            playbackProvider.connect();
                        }
                    } finally {
                        // free runs even if connect throws, and the module's search starts only
                        // after the provider is freed.
                        playbackProvider.free();
                    }
                    logger.debug("Search was started on: {}", playbackProvider.getClass().getSimpleName());
                    searchModule.search(searchClient);
                }
            }
        } catch (DeviceException ex) {
            // A DeviceException from connect or from any module ends the whole thread, and the
            // remaining modules are not searched.
            logger.error("Error while search", ex);
        } finally {
            // Each thread reports exactly once here, which lets ArchiveSearchServiceImpl's counter
            // reach zero once every provider thread has ended.
            searchClient.searchDone();
        }
    }
}
