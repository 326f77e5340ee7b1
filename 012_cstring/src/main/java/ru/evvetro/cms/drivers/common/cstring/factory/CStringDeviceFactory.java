/*
 * Builds C-String devices, their connectors and the connector editor for the device framework. A
 * connector comes from a serialized string, from the editor, or from a search result that carries
 * only the host and two ports. createDevice copies a connector's fields into a new CStringDevice.
 */
package ru.evvetro.cms.drivers.common.cstring.factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.DeviceFactory;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.gui.CStringDeviceConnectorGUI;
import ru.evvetro.cms.search.cstring.module.CStringSearchResult;

public class CStringDeviceFactory implements DeviceFactory {
    private static final Logger logger = LoggerFactory.getLogger(CStringDeviceFactory.class);

    @Override
    public Connector createConnector(String source) {
        try {
		    CStringConnector cStringConnector = new CStringConnector();
			cStringConnector.deserialize(source);
	
			return cStringConnector;
		} catch (DeserializeConnectorException e) {
			logger.error("Cannot deserialize raw connector's representation", e);
		}
        return null;
    }

    @Override
	public Device createDevice(final Connector connector, final String model) {
		// A connector of any other type yields null rather than an exception.
		if(!(connector instanceof CStringConnector))
			return null;
		final CStringConnector cStringConnector = (CStringConnector)connector;
		CStringDevice device = new CStringDevice(cStringConnector.getHost(),
				cStringConnector.getCommandPort(), 
				cStringConnector.getStreamPort(),
				cStringConnector.getLogin(), 
				cStringConnector.getPassword(),
				cStringConnector.getChannels());
		// A null time zone leaves the device's own default in place.
		if(cStringConnector.getTimeZone() != null)
		{
			device.setTimeZone(cStringConnector.getTimeZone());
		}
		return device;
	}

    @Override
    public ConnectorGUI createGUI(final Connector connector, String model) {
        return new CStringDeviceConnectorGUI(connector, model);
    }

    @Override
	public boolean canCreateDevice(DeviceSearchResult deviceSearchResult) {
		// Only search results from the C-String search module are accepted.
		if(deviceSearchResult instanceof CStringSearchResult)
			return true;
		return false;
	}

    @Override
	public Connector searchResultToConnector(DeviceSearchResult deviceSearchResult) {
		if(!canCreateDevice(deviceSearchResult))
			return null;
		CStringSearchResult cStringSearchResult = (CStringSearchResult)deviceSearchResult;
		// Login and password start empty and the channel count is null, so the editor's
		// setConnector does not fix the channel choice.
		return new CStringConnector(cStringSearchResult.getHost(), cStringSearchResult.getCommandPort(), cStringSearchResult.getStreamPort(), "", "", null);
	}

    @Override
    public int getSupportLevel(final String model) {
        // Reports level 0 for every model.
        return 0;
    }

}
