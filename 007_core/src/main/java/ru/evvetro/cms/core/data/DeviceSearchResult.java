package ru.evvetro.cms.core.data;

/**
 * A device found by a search module; the drivers decide from it whether they can create the device.
 */
public abstract class DeviceSearchResult {

	/**
	 * Model name and firmware the drivers judge the result by.
	 */
	public abstract String getModel();

	public abstract String getFirmware();
}
