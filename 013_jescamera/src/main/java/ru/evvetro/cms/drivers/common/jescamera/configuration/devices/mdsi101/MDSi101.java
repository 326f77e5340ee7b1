/*
 * Represents a camera reached by host, port and login credentials. It builds its settings UI by
 * exporting the current configuration, wrapping it together with this device, and handing the
 * wrapper to the model-specific GUI.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

public class MDSi101 extends JESConfigurableDevice {

    public MDSi101(String host, int port, String login, String password) {
        super(host, port, login, password);
    }

    public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException {
        // The cast requires exportConfiguration to return a CommonConfigurationImpl, and a failed
        // export propagates as ExportConfigurationException.
        CommonConfigurationWrapper configurationWrapper = new
                CommonConfigurationWrapper((CommonConfigurationImpl) exportConfiguration(),this);

        return new MDSi101ConfigurationGUI(parent, configurationWrapper);
    }
}
