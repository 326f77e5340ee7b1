/*
 * Adapts the shared configuration GUI to the MDSi209 by overriding two page builders, so the PTZ
 * mode and camera and motion sections show MDSi209 pages. Each builder creates a sub-item
 * container under the given parent, puts the page in it and registers the page with addPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages.MDSi209CameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages.MDSi209PTZModePage;

public class MDSi209ConfigurationGUI extends CommonConfigurationGUI {
	public MDSi209ConfigurationGUI(Composite parent, CommonConfiguration configuration) {
		super(parent, configuration);
	}

	@Override
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		
		ptzModePage = new MDSi209PTZModePage(cmpPTZMode, SWT.NONE, configuration);
		// FillLayout makes the page fill its sub-item container; the camera and motion builder
		// below repeats the same three steps.
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);		
		
		cameraAndMotionRootPage = new MDSi209CameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);	
	}		
}
