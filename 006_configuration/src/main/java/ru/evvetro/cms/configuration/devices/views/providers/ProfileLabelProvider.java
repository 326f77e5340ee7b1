/*
 * Supplies table cell text for ConfigurationProfile rows: column 0 shows the name, column 1 the
 * model, and any other column an empty string. No column gets an image.
 */
package ru.evvetro.cms.configuration.devices.views.providers;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;

public class ProfileLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The viewer's elements must all be ConfigurationProfile; any other element fails this
		// cast.
		ConfigurationProfile profile = (ConfigurationProfile) element;
		switch (columnIndex) {
		case 0:
			return profile.getName();
		case 1:
			return profile.getModel();
		}
		return "";
	}
}
