/*
 * Operations a presenter uses to drive a device dialog: filling and selecting the combo contents,
 * swapping the connector GUI, showing or hiding an error message, and enabling or disabling
 * buttons.
 */
package ru.evvetro.cms.configuration.devices.dialogs.view;

import java.util.List;

import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;

public interface IDeviceDialog {
	
	void setDeviceName(String name);
	
	void setVendors(List<String> vendors);
	
	void selectVendor(String vendor);
	
	void setDrivers(List<Driver> drivers);
	
	void selectDriver(Driver driver);
	
	void setModels(List<Model> models);
	
	void selectModel(Model model);
	
	void clearConnector();

	void showErrorMessage(String message);
	
	void hideErrorMessage();
	
	void setEnabledButtonOk(boolean enabled);
	
	void setEnabledButtonCheckConnection(boolean enabled);
	
	void setConnectorGUI(ConnectorGUI connectorGUI, Connector connector);

}
