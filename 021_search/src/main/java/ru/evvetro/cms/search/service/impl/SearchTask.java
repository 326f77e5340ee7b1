/*
 * Runs every given module on one address, or on each module's default address when the address is
 * null. Each module runs in its own daemon thread, and the task waits for them all. Modules whose
 * initialization fails are retried in later rounds, as long as each round gets at least one module
 * initialized. A round in which none initializes ends the task.
 */
package ru.evvetro.cms.search.service.impl;

import java.net.InterfaceAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.search.exceptions.SearchModuleInitializeException;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;

public class SearchTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(SearchTask.class);

	private final InterfaceAddress address;
	private final Collection<SearchClient> searchClients;
	private final Collection<SearchModule> initModules;
	private final Collection<SearchModule> notInitModules;

	private Collection<SearchThread> searchThreads;

	SearchTask(InterfaceAddress address, Collection<SearchModule> modules, 
			                               Collection<SearchClient> searchClients) {
		this.address = address;
		this.searchClients = searchClients;
		this.initModules = new HashSet<SearchModule>(modules.size());
		this.notInitModules = new HashSet<SearchModule>(modules);
	}

	@Override
	public void run() {
		searchThreads = new HashSet<SearchThread>();
		while (true) {
			Iterator<SearchModule> it = notInitModules.iterator();
			while (it.hasNext()) {
				SearchModule module = it.next();
				try {
					if (address != null) { module.initialize(address); } 
					else { module.initializeWithDefaultAddress(); }
					initModules.add(module);
				} catch (SearchModuleInitializeException e) {
					logger.trace("Search module initialize error ", e);
				}
			}
			// Stops when no module initialized this round, which includes the case of an empty
			// module set.
			if (initModules.size() == 0) { return; }
			notInitModules.removeAll(initModules);

			it = initModules.iterator();
			while (it.hasNext()) {
				SearchModule module = it.next();
				SearchThread searchThread = new SearchThread(module, searchClients);
				searchThread.setName(module.getClass().getSimpleName() + ", iface: " + address);
				searchThreads.add(searchThread);
				searchThread.setDaemon(true);
				searchThread.start();
			}

			for (SearchThread thread : searchThreads) { 
				// An interrupt stops the whole task: every live search thread is interrupted and
				// no further rounds run.
				try {thread.join();} 
				catch (InterruptedException e) {
					logger.trace("Search was interrupted");
					for (SearchThread t : searchThreads) {
						if (t.isAlive()) {t.interrupt();}
						
					}
					return;
				} 
			}
			searchThreads.clear();
			initModules.clear();
			// Only modules that failed to initialize remain here, and another round retries them.
			if (notInitModules.size() <= 0) { break; }
		}
	}

	class SearchThread extends Thread {
		private final SearchModule module;
		private final Collection<SearchClient> searchClients;

		public SearchThread(SearchModule module,
				Collection<SearchClient> searchClients) {
			this.module = module;
			this.searchClients = searchClients;
		}

		@Override
		public void run() {
			module.startSearch(searchClients);
		}

		@Override
		public void interrupt() {
			super.interrupt();
			module.stopSearch();
		}
	}
}
