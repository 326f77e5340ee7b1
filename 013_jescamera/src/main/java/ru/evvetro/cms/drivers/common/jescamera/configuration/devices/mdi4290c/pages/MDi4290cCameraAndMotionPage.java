package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages.MDSi209CameraAndMotionPage;

/**
 * description The MDi4290cCameraAndMotionPage class is used for implementation of ConfigurablePageComposite, using as
 *             parent page (group) in property-tree in the uber-driver GUI.
 */
public class MDi4290cCameraAndMotionPage extends MDSi209CameraAndMotionPage {

	/**
	 * description Instantiates a new CameraAndMotionPage for MDi4290C devices.
	 */
	public MDi4290cCameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		// Nothing is overridden, so MDi4290C offers exactly MDSi209CameraAndMotionPage's options;
		// device-specific lists would need overrides here.
		super(parent, style, configuration);
	}

}
