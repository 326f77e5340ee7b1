package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;

public interface DeviceFactory {

	public Device createDevice(Connector connector, String model);
	
	public Connector createConnector(String model);
	
	public ConnectorGUI createGUI(Connector connector, String model);
	
	public boolean canCreateDevice(DeviceSearchResult deviceSearchResult);
	
	/**
	 * Returns a Connector from a search result, the same type createConnector builds from a model.
	 */
	public Connector searchResultToConnector(DeviceSearchResult deviceSearchResult);
	
	/**
	 * 
	 * @param model
	 * @return -1 if model is not supported, 0...10 for supported models, where
	 * 			 0 - most preferable
	 */
	public int getSupportLevel(String model);

}
