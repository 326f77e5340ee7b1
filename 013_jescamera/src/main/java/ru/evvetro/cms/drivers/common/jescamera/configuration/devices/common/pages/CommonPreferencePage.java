/*
 * Base page that holds the device configuration being edited and gives subclasses access to it
 * through getConfiguration.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.interfaces.device.configuration.PreferencePage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;

public abstract class CommonPreferencePage extends PreferencePage {

	private CommonConfiguration configuration;

	public CommonPreferencePage(final Composite parent, final int style, final CommonConfiguration configuration) {
		super(parent, style);
		this.configuration = configuration;
	}

	protected CommonConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public void setConfiguration(final DeviceConfiguration configuration) {
		// The argument must be a CommonConfiguration or the cast throws ClassCastException;
		// subclasses call this first and then refresh their widgets.
		this.configuration = (CommonConfiguration) configuration;
	}
}
