/*
 * Contract of the device search: start and stop a search, and manage the clients that receive
 * device search results.
 */
package ru.evvetro.cms.search.interfaces;

public interface DeviceSearchService {
    
	public void startSearch(SearchServiceListener searchServiceListener);
    public void stopSearch();
    public void addSearchClient(SearchClient client);
    public void removeSearchClient(SearchClient client);
    public void removeAllSearchClients();

}
