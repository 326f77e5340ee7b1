package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.pages.MDRiVS01CameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.pages.MDRiVS01PTZModePage;

/**
 * 
 * Main class for Configuration GUI for MDRiVS01 device
 * Overwite {@link CommonConfigurationGUI} class for particular technical features
 * of MDRiVS01
 *
 */
public class MDRiVS01ConfigurationGUI extends CommonConfigurationGUI {

	/**
	 * Contructor. Use super
	 * 
	 * @see CommonConfigurationGUI
	 * 
	 * @param parent Parent Composite for creation
	 * @param configuration CommonConfiguration Configuration of the device.
	 */
	public MDRiVS01ConfigurationGUI(Composite parent,
			CommonConfiguration configuration) {
		super(parent, configuration);
	}
	
	@Override
	protected void createPTZMode(Composite parent) {
		// Replaces the common PTZ page with the MDRiVS01 one. The inherited ptzModePage field is
		// set before addPage, so the field and the registered page are the same object.
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		ptzModePage = new MDRiVS01PTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);		
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		// Same steps for the camera page, so that the MDRiVS01 camera settings replace the common
		// ones.
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDRiVS01CameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
}
