/*
 * Builds the MDRi016 connector, device and connector GUI for the device framework. createConnector
 * deserializes a raw string and returns null after logging if it cannot be parsed. createDevice
 * copies host, port, login and password from the connector into a new MDRi016. The search-related
 * methods do not map any result: canCreateDevice returns false, searchResultToConnector returns
 * null, and getSupportLevel returns 0 for every model.
 */
package ru.evvetro.cms.drivers.mdri016.factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.DeviceFactory;
import ru.evvetro.cms.drivers.mdri016.MDRi016;
import ru.evvetro.cms.drivers.mdri016.connector.MDRi016Connector;
import ru.evvetro.cms.drivers.mdri016.gui.MDRi016DeviceConnectorGUI;

public class MDRi016Factory implements DeviceFactory {

    private static final Logger logger = LoggerFactory.getLogger(MDRi016Factory.class);

    @Override
    public Connector createConnector(String source) {
        try {
            MDRi016Connector mdri016Connector = new MDRi016Connector();
            mdri016Connector.deserialize(source);
            return mdri016Connector;
        } catch (DeserializeConnectorException e) {
            logger.error("Cannot deserialize raw connector's representation", e);
            return null;
        }
    }

    @Override
    public Device createDevice(Connector connector, String model) {
       if(!(connector instanceof MDRi016Connector)) {
           return null;
       }

        final MDRi016Connector nippConnector = (MDRi016Connector) connector;
        final MDRi016 device = new MDRi016(nippConnector.getHost(), nippConnector.getPort(), nippConnector.getLogin(), nippConnector.getPassword());
        return device;
    }

    @Override
    public ConnectorGUI createGUI(Connector connector, String model) {
        // Returns a new GUI on each call, whatever the connector and model.
        return new MDRi016DeviceConnectorGUI();
    }

    @Override
    public boolean canCreateDevice(DeviceSearchResult deviceSearchResult) {
        return false;
    }

    @Override
    public Connector searchResultToConnector(DeviceSearchResult deviceSearchResult) {
        return null;
    }

    @Override
    public int getSupportLevel(String model) {
        return 0;
    }
}
