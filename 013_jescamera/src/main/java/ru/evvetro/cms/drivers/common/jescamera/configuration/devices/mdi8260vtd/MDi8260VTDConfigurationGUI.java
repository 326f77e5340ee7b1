package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.pages.MDi8260VTDCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi8260vtd.pages.MDi8260VTDPTZModePage;

/**
 * 
 * Main class for Configuration GUI for MDi8260VTD device
 * Overwite {@link CommonConfigurationGUI} class for particular technical features
 * of MDi8260VTD
 *
 */
public class MDi8260VTDConfigurationGUI extends CommonConfigurationGUI {

	/**
	 * Contructor. Use super
	 * 
	 * @see CommonConfigurationGUI
	 * 
	 * @param parent Parent Composite for creation
	 * @param configuration CommonConfiguration Configuration of the device.
	 */
	public MDi8260VTDConfigurationGUI(Composite parent,
			CommonConfiguration configuration) {
		super(parent, configuration);
	}
	
	@Override
	protected void createPTZMode(Composite parent) {
		// Replaces the common PTZ page with the MDi8260VTD one. The inherited ptzModePage field is
		// set before addPage, so the field and the registered page are the same object.
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		ptzModePage = new MDi8260VTDPTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);		
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		// Same steps for the camera page, which builds on the MDi6291VTDa page.
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDi8260VTDCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
}
