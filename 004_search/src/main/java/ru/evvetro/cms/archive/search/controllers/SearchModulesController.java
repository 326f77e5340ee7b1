/*
 * Keeps the chosen search modules in a synchronized list, validates them and passes the list to
 * the archive search service, which returns the threads it started.
 */
package ru.evvetro.cms.archive.search.controllers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;

public class SearchModulesController {

	public List<ArchiveSearchModule> searchModules = Collections.synchronizedList(new ArrayList<ArchiveSearchModule>());

	public SearchModulesController() {
	}

	public void addSearchModule(ArchiveSearchModule searchModule) {
		// Leaves out a module that is equal to one already in the list.
		if (!searchModules.contains(searchModule)) {
			searchModules.add(searchModule);
		}
	}

	public boolean hasSearchModules() {
		return !searchModules.isEmpty();
	}

	public void removeSearchModule(ArchiveSearchModule searchModule) {
		searchModules.remove(searchModule);
	}

	public void removeAllSearchModules() {
		searchModules.clear();
	}

	/**
	 * Returns the first non-empty error list found, going in list order. It returns an empty list
	 * when every module passes or when there are no modules.
	 */
	public List<String> validate() {
		List<String> errors = null;
		for (ArchiveSearchModule m : searchModules) {
			errors = m.validate();
			if (!errors.isEmpty())
				return errors;
		}
		return Collections.emptyList();
	}

	public Thread[] search() {
		// The field's own list is passed to the service, not a copy of it.
		return Activator.getArchiveSearchService().search(searchModules);
	}
}
