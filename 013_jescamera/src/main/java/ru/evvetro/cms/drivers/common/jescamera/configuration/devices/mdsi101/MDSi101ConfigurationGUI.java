/*
 * Builds the settings tree for this model by overriding two page factories of the common GUI. Each
 * factory creates a sub-item under the given parent, places the model's own page in it with a fill
 * layout, and registers the page through addPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.pages.MDSi101CameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi101.pages.MDSi101PTZModePage;

public class MDSi101ConfigurationGUI extends CommonConfigurationGUI {

	public MDSi101ConfigurationGUI(Composite parent,
			CommonConfiguration configuration) {
		super(parent, configuration);
	}
	
	@Override
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		// The page is assigned to the inherited field rather than a local, so the base class's
		// reference points at this model's PTZ page.
		ptzModePage = new MDSi101PTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		// Uses this model's camera-and-motion page in place of the common one, storing it in the
		// inherited field.
		cameraAndMotionRootPage = new MDSi101CameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
}
