package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

/**
 * Main class for device MDi8260VTD capabilities.
 *
 */
public class MDi8260VTD extends JESConfigurableDevice {
	
	/**
	 * Constructor.
	 * 
	 * @param ipAddress IP address of the MDi8260VTD
	 * @param port Port for connection
	 * @param username Username for connection
	 * @param password Password of the User
	 */
	public MDi8260VTD(String ipAddress, int port, String username, String password){
		super(ipAddress, port, username, password);
	}
	
	/**
	 * Builds the MDi8260VTD settings window. The exported configuration is wrapped together with
	 * this device, and the GUI works on that wrapper.
	 */
	public BaseConfigurableGUI getConfigurationUI(Composite parent)
			throws ExportConfigurationException {
		// The cast throws ClassCastException unless exportConfiguration returns a
		// CommonConfigurationImpl.
		CommonConfigurationWrapper configurationWrapper = new CommonConfigurationWrapper((CommonConfigurationImpl)exportConfiguration(), this);
		
		return new MDi8260VTDConfigurationGUI(parent, configurationWrapper);
	}
}
