/*
 * Callback that receives one device search result per call.
 */
package ru.evvetro.cms.search.interfaces;

import ru.evvetro.cms.core.data.DeviceSearchResult;

public interface SearchClient {

	public void notify(DeviceSearchResult deviceSearchResult);
	
}
