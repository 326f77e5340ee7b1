/*
 * Gives the UI a single entry point for archive search. Choosing a module is delegated to a
 * selector controller, and the chosen modules are held by a modules controller. search starts the
 * search through the archive search service and keeps the threads it gets back, so stopSearch can
 * interrupt them and wait for them to end.
 */
package ru.evvetro.cms.archive.search.controllers;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

public class ArchiveSearchController {
	private static final Logger logger = LoggerFactory.getLogger(ArchiveSearchController.class);
	private final SearchModuleSelectorController searchModuleSelectorController = new SearchModuleSelectorController();
	private final SearchModulesController searchModulesController = new SearchModulesController();
	/**
	 * Threads from the latest search. This is null before any search and after stopSearch.
	 */
	private Thread[] searchThreads;

	public ArchiveSearchController() {
	}

	public ArchiveSearchModule invokeSearchModuleDialog (Shell shell) {
		return searchModuleSelectorController.openSelectModuleDialog(shell);
	}

	public String getDevicesName(PlaybackProvider playbackProvider) {
		return Activator.getPlaybackProviderRegistry().getDeviceName(playbackProvider);
	}

	public void addSearchModule (ArchiveSearchModule searchModule) {
		searchModulesController.addSearchModule(searchModule);
	}

	public boolean hasSearchModules() {
		return searchModulesController.hasSearchModules();
	}

	public List<String> validateSearchModules() {
		return searchModulesController.validate();
	}

	public void search() {
		// Replaces any earlier array without touching the threads stored in it.
		searchThreads = searchModulesController.search();
	}

	public void stopSearch() {
		if (searchThreads == null ) {
			return;
		}
		try {
			// Each live thread is interrupted and then joined in turn, so when the loop finishes
			// normally every thread it visited has ended. If the calling thread is interrupted
			// during a join, the remaining threads are skipped and the interrupt flag is set
			// again.
			for (Thread thread : searchThreads) {
				if (thread.isAlive() == true) {
					thread.interrupt();
					thread.join();
				}
			}
		} catch (InterruptedException e) {
			logger.warn("While stop search interrupted", e);
			Thread.currentThread().interrupt();
		}
		// Cleared even after an interrupted stop, so a second call returns at once.
		searchThreads = null;
	}

	public void removeArchiveSearchModule(ArchiveSearchModule data) {
		searchModulesController.removeSearchModule(data);
	}

	public void removeAllArchiveSearchModules() {
		searchModulesController.removeAllSearchModules();		
	}
}
