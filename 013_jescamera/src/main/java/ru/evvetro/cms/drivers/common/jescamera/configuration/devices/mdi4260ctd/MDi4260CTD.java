package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

/**
 * description The MDi4260CTD class is used for implementation of configurable driver for MDi4260CTD device,
 *             based on common-configurable JES-host device.
 */
public class MDi4260CTD extends JESConfigurableDevice {

	/**
	 * description Instantiates a new MDi4260CTD.
	 */
	public MDi4260CTD(String host, int port, String login, String password) {
		super(host, port, login, password);
	}

	/**
	 * Builds a fresh wrapper and GUI on each call, pairing the exported configuration with this
	 * device.
	 */
	public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
		// The cast expects exportConfiguration() to return a CommonConfigurationImpl; any other
		// type fails with ClassCastException, not ExportConfigurationException.
		CommonConfigurationWrapper configurationWrapper = new CommonConfigurationWrapper(
				(CommonConfigurationImpl) exportConfiguration(), this);
		return new MDi4260CTDConfigurationGUI(parent, configurationWrapper);
	}

}
