/*
 * Contract for one settings page. BaseConfigurableGUI.apply treats a false performOk result as a
 * failed page.
 */
package ru.evvetro.cms.core.interfaces.device.configuration;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;

public interface IPreferencePage {
	public boolean performOk();

	public boolean performCancel();

	public boolean isValid();

	public void setConfiguration(DeviceConfiguration config);
}
