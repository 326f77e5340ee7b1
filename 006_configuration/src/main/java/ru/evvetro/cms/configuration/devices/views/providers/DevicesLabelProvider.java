/*
 * Supplies cell text for a device table with three columns: name, model, and the name of the
 * configuration profile found for the device through the activator's profile registry.
 */
package ru.evvetro.cms.configuration.devices.views.providers;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;

public class DevicesLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Every row element must be a DeviceRegistryEntry; any other type throws
		// ClassCastException.
		DeviceRegistryEntry device = (DeviceRegistryEntry) element;
		switch (columnIndex) {
		case 0:
			return device.getName();
		case 1:
			return device.getModel();
		case 2:
			// Devices without a profile id show a blank cell and skip the registry lookup.
			if(device.getProfileId() == null) return "";
			
			try {
				return Activator.getConfigurationProfileRegistry().getByDevice(device).getName();
			} catch (ConfigurationProfileException e) {
				// A failed profile lookup shows "error" in the cell rather than breaking the
				// table.
				return "error";
			}
		}
		return "";
	}
}
