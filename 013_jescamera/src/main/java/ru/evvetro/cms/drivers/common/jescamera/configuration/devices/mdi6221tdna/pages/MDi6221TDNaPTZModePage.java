/*
 * PTZ mode page for this model with no behavior of its own. It forwards parent, style and
 * configuration to MDi4260CTDPTZModePage and inherits all of that page's controls and logic.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.pages.MDi4260CTDPTZModePage;

public class MDi6221TDNaPTZModePage extends MDi4260CTDPTZModePage {
	public MDi6221TDNaPTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
}
