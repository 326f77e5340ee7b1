package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

/**
 * description The MDi4290C class is used for implementation of configurable driver for MDi4290C device,
 *             based on common-configurable JES-host device.
 */
public class MDi4290C extends JESConfigurableDevice {

	/**
	 * description Instantiates a new MDi4290C.
	 */
	public MDi4290C(String host, int port, String login, String password) {
		super(host, port, login, password);
	}

	/**
	 * Builds a new wrapper and GUI on every call, pairing the exported configuration with this
	 * device.
	 */
	public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
		// The cast expects a CommonConfigurationImpl from exportConfiguration(); any other type
		// throws ClassCastException instead of ExportConfigurationException.
		CommonConfigurationWrapper configurationWrapper = new CommonConfigurationWrapper((CommonConfigurationImpl) exportConfiguration(), this);
		return new MDi4290cConfigurationGUI(parent, configurationWrapper);
	}

}
