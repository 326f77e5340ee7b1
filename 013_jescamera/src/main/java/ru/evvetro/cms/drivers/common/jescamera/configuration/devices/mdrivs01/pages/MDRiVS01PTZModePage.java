/*
 * Gives this model a PTZ mode page by inheriting another model's page unchanged; the constructor
 * only forwards the parent composite, the style and the configuration.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.pages.MDi4260CTDPTZModePage;

public class MDRiVS01PTZModePage extends MDi4260CTDPTZModePage {

	public MDRiVS01PTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
}
