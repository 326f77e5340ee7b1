/*
 * Callbacks the devices tree uses to report user actions on device and channel rows, called from
 * its SWT event handling.
 */
package ru.evvetro.cms.ui.tree;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;

public interface MDDevicesTreeListener {

	public void deviceExpanded(DeviceRegistryEntry deviceEntry, boolean expanded);
	
	public void deviceSelected(DeviceRegistryEntry deviceEntry, boolean selected);

	public void channelSelected(DeviceRegistryEntry deviceEntry, int channel, boolean selected);

	public void deviceDoubleClicked(DeviceRegistryEntry deviceEntry);

	public void deviceAboutToDisconnect(DeviceRegistryEntry deviceEntry);
}
