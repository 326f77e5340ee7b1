package ru.evvetro.cms.core.data;

import ru.evvetro.cms.core.data.drivers.Model;

/**
 * Search result that does not know the model and firmware unless a subclass tells them.
 */
public abstract class AbstractDeviceSearchResult extends DeviceSearchResult {

	@Override
	public String getModel() {
		// Always the shared unknown model's name, "Unknown"; the firmware is empty.
		return Model.getUnknownModel().getName();
	}

	@Override
	public String getFirmware() {
		return "";
	}
}
