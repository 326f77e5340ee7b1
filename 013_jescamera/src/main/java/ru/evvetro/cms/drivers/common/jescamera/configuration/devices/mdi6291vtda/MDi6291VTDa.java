/*
 * Device class for a third camera model. Its connection settings go to the parent, and it builds a
 * configuration window from a newly exported configuration wrapped together with this device.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

public class MDi6291VTDa extends JESConfigurableDevice {
	/**
	 * The four connection arguments are forwarded unchanged to the parent constructor.
	 */
	public MDi6291VTDa(String host, int port, String login, String password) {
		super(host, port, login, password);
	}

	//GUI config

	public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
		// Each call exports again and wraps the result. A ClassCastException occurs if the export
		// is not a CommonConfigurationImpl, and an ExportConfigurationException propagates to the
		// caller.
		CommonConfigurationWrapper configurationWrapper = new CommonConfigurationWrapper((CommonConfigurationImpl) exportConfiguration(), this);
		return new MDi6291VTDaConfigurationGUI(parent, configurationWrapper);
	}
}
