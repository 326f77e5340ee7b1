/*
 * Configuration window for this model that reuses the common window. It overrides only the PTZ
 * mode and camera-and-motion builders. Each builder creates a sub-item container, places the model
 * page inside it with a FillLayout for the page's children, saves the page in the inherited field
 * and then adds it to the window with addPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages.MDi6291VTDaCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages.MDi6291VTDaPTZModePage;

public class MDi6291VTDaConfigurationGUI extends CommonConfigurationGUI{
	
	public MDi6291VTDaConfigurationGUI(Composite parent, CommonConfiguration configuration) {
		super(parent, configuration);
	}

	@Override
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		// Assigning the field before addPage keeps the inherited reference and the registered page
		// the same object, and the page reads its values from the shared configuration.
		ptzModePage = new MDi6291VTDaPTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
		
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDi6291VTDaCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE,
				configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
	
}
