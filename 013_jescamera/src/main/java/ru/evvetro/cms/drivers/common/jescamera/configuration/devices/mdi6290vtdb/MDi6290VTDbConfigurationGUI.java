/*
 * Configuration window for this model built on the common window. Only two section builders are
 * overridden, PTZ mode and camera and motion. Each one makes a sub-item container, creates the
 * model page inside it, assigns the page to the inherited field and registers it through addPage,
 * and every other section stays as the parent defines it.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.pages.MDi6290VTDbCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.pages.MDi6290VTDbPTZModePage;

public class MDi6290VTDbConfigurationGUI extends CommonConfigurationGUI{
	public MDi6290VTDbConfigurationGUI(Composite parent, CommonConfiguration configuration) {
		super(parent, configuration);
	}
	
	@Override
	protected void createPTZMode(Composite parent) {
		Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
		// The inherited field is assigned before addPage, so later code that reads the field sees
		// the same page that was registered.
		ptzModePage = new MDi6290VTDbPTZModePage(cmpPTZMode, SWT.NONE, configuration);
		ptzModePage.setLayout(new FillLayout());
		addPage(ptzModePage);
	}
	
	@Override
	protected void createCameraAndMotion(Composite parent) {
		Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
		cameraAndMotionRootPage = new MDi6290VTDbCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE,
				configuration);
		cameraAndMotionRootPage.setLayout(new FillLayout());
		addPage(cameraAndMotionRootPage);
	}
}
