/*
 * Reuses the MDi4290c PTZ mode page for the MDSi209 but disables the PTZ model combo, so the model
 * cannot be changed from this page.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages.MDi4290cPTZModePage;

public class MDSi209PTZModePage extends MDi4290cPTZModePage {

	public MDSi209PTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
	
	@Override
	protected void createContents(Composite parent) {
		super.createContents(parent);
		cmbPTZModel.setEnabled(false);
	}	
}
