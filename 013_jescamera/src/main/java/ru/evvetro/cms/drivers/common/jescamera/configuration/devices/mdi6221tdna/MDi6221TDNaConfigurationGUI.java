/*
 * Configuration window for this camera model. It keeps the shared window of its parent and
 * replaces only the PTZ mode and camera-and-motion sections with pages for this model. Each
 * override creates a sub-item container, builds the page inside it, stores the page in the
 * inherited field and then registers it with addPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.pages.MDi6221TDNaCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.pages.MDi6221TDNaPTZModePage;

public class MDi6221TDNaConfigurationGUI extends CommonConfigurationGUI{
	
	public MDi6221TDNaConfigurationGUI(Composite parent,
			CommonConfiguration configuration) {
		super(parent, configuration);
	}

	@Override
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		// The page is stored in the inherited field before addPage, so the field and the
		// registered page are the same object, and the page takes its settings from the shared
		// configuration.
		ptzModePage = new MDi6221TDNaPTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
		
	}

	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDi6221TDNaCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE,
				configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
}
