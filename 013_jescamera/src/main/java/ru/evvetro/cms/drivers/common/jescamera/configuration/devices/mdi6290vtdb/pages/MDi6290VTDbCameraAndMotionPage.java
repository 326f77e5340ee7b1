/*
 * Camera-and-motion page for this model with no code of its own beyond the constructor. All
 * arguments go straight to MDSi209CameraAndMotionPage, whose layout and behavior it reuses
 * unchanged.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6290vtdb.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdsi209.pages.MDSi209CameraAndMotionPage;

public class MDi6290VTDbCameraAndMotionPage extends MDSi209CameraAndMotionPage {
	public MDi6290VTDbCameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
}
