/*
 * Builds a diagram model with one section for each registered device that is a PlaybackProvider.
 * Each section is named after its registry entry and carries the device itself as its data.
 */
package ru.evvetro.cms.recordsdiagram.model;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicDiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;

public class DiagramModelFactory {
	public static BasicDiagramModel getModel(final DevicesRegistry devicesRegistry) {
		List<DeviceRegistryEntry> devices;
		
		try {
			devices = new ArrayList<DeviceRegistryEntry>(devicesRegistry.getAll());
		} catch (CanNotGetDeviceException e) {
			// When the registry list cannot be read, the result is null rather than an empty
			// model, so callers must check for null.
			return null;
		}
		
		// The capacity equals the number of entries, although entries that are not playback
		// providers get no section.
		final BasicDiagramModel model = new BasicDiagramModel(devices.size());
		
		for (final DeviceRegistryEntry entry : devices) {
			try {
				final Device device = devicesRegistry.getDevice(entry);
				if (device!=null && device instanceof PlaybackProvider) {
					final BasicSection basicSection = new BasicSection(entry.getName());
					basicSection.setData(device);
					model.addSection(basicSection);
				}
			} catch (CanNotGetDeviceException e) {
				// A device that cannot be resolved is printed and skipped, and the remaining
				// entries are still processed.
				e.printStackTrace();
			}
		}
		
		return model;
	}
}
