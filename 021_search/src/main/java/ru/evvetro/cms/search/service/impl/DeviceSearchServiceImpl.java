/*
 * Runs a network device search. Each start collects the up, non-loopback interface addresses that
 * have a broadcast address and gives each address its own fresh set of search modules from the
 * extension point. One more task runs on the default address. A main thread runs one SearchTask
 * thread per entry and waits for them. It then tells the listener and clears itself, so a new
 * search can start.
 */
package ru.evvetro.cms.search.service.impl;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.search.interfaces.DeviceSearchService;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;
import ru.evvetro.cms.search.interfaces.SearchServiceListener;

public class DeviceSearchServiceImpl implements DeviceSearchService {

	private static final Logger logger = LoggerFactory.getLogger(DeviceSearchServiceImpl.class);

	private static final String MODULES_EXT_ID = "ru.evvetro.cms.search.searchmodule";
	private static final String CLASS_PROPERTY_NAME = "class";

	private final Map<InterfaceAddress, Collection<SearchModule>> map = new HashMap<InterfaceAddress, Collection<SearchModule>>();

	private final Collection<SearchClient> searchClients = new HashSet<SearchClient>();

	/**
	 * Non-null while a search is running; startSearch ignores calls until stopSearch resets it.
	 */
	private volatile Thread mainThread;

	public DeviceSearchServiceImpl() {}

	/**
	 * Each call asks the extension registry to create the modules anew, so separate callers get
	 * separate module instances. Extensions that fail to load are logged and skipped.
	 */
	private Collection<SearchModule> getSearchModules() {
		Collection<SearchModule> modules = new HashSet<SearchModule>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(MODULES_EXT_ID);

		for (IConfigurationElement element : elements) {
			try {
				SearchModule searchModule = (SearchModule) element
						.createExecutableExtension(CLASS_PROPERTY_NAME);
				modules.add(searchModule);
			} catch (CoreException e) {
				logger.warn("Cannot instantiate search module from extension point", e);
			}
		}
		return modules;
	}

	private static Collection<InterfaceAddress> getInterfaceAddresses() {
		Collection<InterfaceAddress> interfaceAddresses = new HashSet<InterfaceAddress>();
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if (networkInterface == null) {continue;}

				logger.trace("Network interface [" + networkInterface + "]");

				// Loopback and down interfaces are skipped. Only addresses with a broadcast
				// address, that is IPv4 ones, are kept.
				if (networkInterface.isLoopback() || !networkInterface.isUp()) {
					logger.trace("is down or is loopback");
					continue;
				}

				for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
					if (address == null || address.getBroadcast() == null) {continue;}
					logger.trace("Network address with broadcast has found: {}", address);
					interfaceAddresses.add(address);
				}
			}
		} catch (SocketException e) {
			logger.warn("Cannot get network interfaces", e);
		}

		return interfaceAddresses;
	}

	private void initialize() {
		if (map.isEmpty() == false) { map.clear(); }
		
		Collection<InterfaceAddress> interfaceAddresses = getInterfaceAddresses();
		
		for (InterfaceAddress address : interfaceAddresses) {
			Collection<SearchModule> searchModules = getSearchModules();
			// Addresses for which no module could be created are left out of the map.
			if (searchModules.isEmpty() == false) { map.put(address, searchModules); }
		}
	}

	@Override
	public synchronized void startSearch(SearchServiceListener searchServiceListener) {
		// A second start while a search runs is ignored, and its listener is never called.
		if (mainThread != null) { return; }
		initialize();
		
		mainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Collection<Thread> searchThreads = new HashSet<Thread>();

					for (Map.Entry<InterfaceAddress, Collection<SearchModule>> entry : map.entrySet()) {
						Thread thread = new Thread(new SearchTask(entry.getKey(),
										entry.getValue(), new HashSet<SearchClient>(searchClients)));
						thread.setName("SearchTask, iface: " + entry.getKey());
						thread.setDaemon(true);
						searchThreads.add(thread);
					}
					
					// Extra task with a null address, which makes SearchTask use each module's
					// default-address initialization. It runs even when no interface was found.
					Thread defaultInterfacethread = new Thread(new SearchTask(null,
									getSearchModules(), new HashSet<SearchClient>(searchClients)));
					defaultInterfacethread.setName("SearchTask, iface: default");
					defaultInterfacethread.setDaemon(true);
					searchThreads.add(defaultInterfacethread);

					for (Thread thread : searchThreads) { thread.start(); }

					for (Thread thread : searchThreads) {
						try { thread.join(); } 
						catch (InterruptedException e) {
							// On interrupt, all still-running tasks are interrupted and the loop
							// goes on to join the remaining threads.
							for (Thread t : searchThreads) { if (t.isAlive()) { t.interrupt(); } }
						}
					}
				} finally {
					// Runs on every exit path, then clears mainThread so the next startSearch is
					// accepted.
					searchServiceListener.finished();
					stopSearch();
				}
			}
		}, "Main search thread");
		mainThread.start();
	}

	@Override
	public synchronized void stopSearch() {
		if (mainThread != null) {
			if (mainThread.isAlive()) mainThread.interrupt();
			mainThread = null;
		}
	}

	@Override
	public synchronized void addSearchClient(SearchClient client) {
		searchClients.add(client);
	}

	@Override
	public synchronized void removeSearchClient(SearchClient client) {
		searchClients.remove(client);
	}

	@Override
	public synchronized void removeAllSearchClients() {
		searchClients.clear();
	}
}
