package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4260c.pages.MDCi4260cPTZModePage;

/**
 * 
 * Class for PTZ mode Page for MDi8260VTD device.
 * Overwrite {@link MDCi4260cPTZModePage} class for particular technical features
 * of MDi8260VTD
 *
 */
public class MDi8260VTDPTZModePage extends MDCi4260cPTZModePage {

	/**
	 * Contructor. Use super
	 * 
	 * @see MDCi4260cPTZModePage
	 * 
	 * @param parent Parent Composite for creation
	 * @param configuration CommonConfiguration Configuration of the device.
	 */
	public MDi8260VTDPTZModePage(Composite parent, int style,
			CommonConfiguration configuration) {
		// Adds nothing to MDCi4260cPTZModePage. The MDi8260VTD reuses that PTZ page as it is,
		// under its own type.
		super(parent, style, configuration);
	}
}
