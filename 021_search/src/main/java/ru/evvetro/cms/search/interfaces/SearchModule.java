package ru.evvetro.cms.search.interfaces;

import java.net.InterfaceAddress;
import java.util.Collection;

import ru.evvetro.cms.search.exceptions.SearchModuleInitializeException;

public interface SearchModule {
	
    public static final int SEARCH_TIMEOUT = 5000;
    /** System property: the address the modules send their requests to instead of the broadcast address */
    public static final String BROADCAST_ADDRESS_PROPERTY = "ru.evvetro.cms.search.broadcast";
	
    /**
     * SearchTask calls exactly one of these two per round; throwing leaves the module out of that
     * round and queues it for a retry.
     */
    public void initialize(InterfaceAddress interfaceAddress) throws SearchModuleInitializeException;
    public void initializeWithDefaultAddress() throws SearchModuleInitializeException;
	
	public void startSearch(Collection<SearchClient> searchClients);
	public void stopSearch();
	
}
