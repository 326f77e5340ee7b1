/*
 * Contract for a device whose settings can be edited in a BaseConfigurableGUI built on a given
 * parent. The settings can also be exported to or imported from a DeviceConfiguration.
 */
package ru.evvetro.cms.core.interfaces.device.configuration;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.exceptions.configuration.ExportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ImportConfigurationException;

public interface Configurable {

	public BaseConfigurableGUI getConfigurationUI(Composite parent) throws ExportConfigurationException;

	public DeviceConfiguration exportConfiguration() throws ExportConfigurationException;

	public void importConfiguration(DeviceConfiguration configuration) throws ImportConfigurationException;
}
