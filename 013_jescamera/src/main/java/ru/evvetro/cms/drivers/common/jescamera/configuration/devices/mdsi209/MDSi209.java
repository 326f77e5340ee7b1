/*
 * Connects the MDSi209 model to the configuration UI. Connection settings go to the shared JES
 * device base. A UI request exports the current configuration, wraps it with this device and
 * builds the MDSi209 GUI from it.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

public class MDSi209 extends JESConfigurableDevice {
	
	public MDSi209(String host, int port, String login, String password) {
		super(host, port, login, password);
	}

	@Override
	public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
		// The cast expects exportConfiguration to return a CommonConfigurationImpl; any other type
		// fails with ClassCastException before a GUI is built.
		CommonConfigurationWrapper configurationWrapper = 
				new CommonConfigurationWrapper((CommonConfigurationImpl) exportConfiguration(), this);
		
		return new MDSi209ConfigurationGUI(parent, configurationWrapper);
	}

}
