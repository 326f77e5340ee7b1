package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages.MDi4290cCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4290c.pages.MDi4290cPTZModePage;

/**
 * description The MDi4290cConfigurationGUI class is used for implementation of configurable driver for MDi4290C
 *             device, based on common-configurable JES-host device.
 */
public class MDi4290cConfigurationGUI extends CommonConfigurationGUI {

	/**
	 * Instantiates a new MDi4290c configuration gui.
	 *
	 * @param parent
	 *            the parent
	 * @param configuration
	 *            the configuration
	 */
	public MDi4290cConfigurationGUI(Composite parent, CommonConfiguration configuration) {
		super(parent, configuration);
	}

	/**
	 * Swaps in the MDi4290C camera-and-motion page, which inherits its option lists from
	 * MDSi209CameraAndMotionPage, and keeps it in the inherited cameraAndMotionRootPage field.
	 */
	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDi4290cCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
		// FillLayout shares the page's whole area among its children.
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}

	/**
	 * Same steps for the PTZ page, stored in the inherited ptzModePage field; its model list is
	 * specific to MDi4290C.
	 */
	@Override
	protected void createPTZMode(Composite parent) {

		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		ptzModePage = new MDi4290cPTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
	}

}
