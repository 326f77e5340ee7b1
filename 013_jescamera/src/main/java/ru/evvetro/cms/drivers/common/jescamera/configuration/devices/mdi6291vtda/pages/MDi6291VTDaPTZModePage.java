/*
 * Defines the PTZ mode settings page for this camera model by reusing MDCi4260cPTZModePage
 * unchanged, passing only parent, style and configuration to its constructor.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages.MDCi4260cPTZModePage;

public class MDi6291VTDaPTZModePage extends MDCi4260cPTZModePage {
	
	public MDi6291VTDaPTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}

}
