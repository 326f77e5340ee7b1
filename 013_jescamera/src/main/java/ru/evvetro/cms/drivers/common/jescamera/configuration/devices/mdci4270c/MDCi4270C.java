/*
 * Represents one MDCi4270C camera, reached with an address, port, login and password that are all
 * handed to JESConfigurableDevice. Its configuration dialog is built from the device's exported
 * configuration and uses the model-specific MDCi4270cConfigurationGUI rather than a common one.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.interfaces.device.configuration.BaseConfigurableGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationWrapper;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.JESConfigurableDevice;

public class MDCi4270C extends JESConfigurableDevice{
    public MDCi4270C(String ip, int port, String login, String password) {
        super(ip, port, login, password);
    }

    @Override
    public BaseConfigurableGUI getConfigurationUI(Composite parent)
            throws ExportConfigurationException {
        // The exported configuration is cast to CommonConfigurationImpl, so any other export type
        // fails here with a ClassCastException. It is wrapped together with this device and given
        // to the GUI.
        CommonConfigurationWrapper configurationWrapper = 
                new CommonConfigurationWrapper((CommonConfigurationImpl)exportConfiguration(), this);
        return new MDCi4270cConfigurationGUI(parent,configurationWrapper);
    }
}
