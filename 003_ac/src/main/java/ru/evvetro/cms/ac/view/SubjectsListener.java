/*
 * Callbacks from SubjectsComposite per selection kind; channelSelected gets the owning device
 * entry and the channel id.
 */
package ru.evvetro.cms.ac.view;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.ac.Module;

public interface SubjectsListener {
	
	void moduleSelected(Module module);
	void deviceSelected(DeviceRegistryEntry device);
	void channelSelected(DeviceRegistryEntry root, int channelId);
	void nothingSelected();
	
}
