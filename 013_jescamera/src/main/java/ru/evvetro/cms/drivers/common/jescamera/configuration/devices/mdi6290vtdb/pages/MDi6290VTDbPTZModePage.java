/*
 * PTZ mode page for this model that only forwards its arguments. Everything shown and done comes
 * from MDi4290cPTZModePage, which it extends.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages.MDi4290cPTZModePage;

public class MDi6290VTDbPTZModePage extends MDi4290cPTZModePage{
	public MDi6290VTDbPTZModePage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
}
