/*
 * Camera-and-motion page for this model that adds nothing of its own. The constructor forwards all
 * arguments, so the page looks and behaves exactly like MDRiVS01CameraAndMotionPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6221tdna.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdrivs01.pages.MDRiVS01CameraAndMotionPage;

public class MDi6221TDNaCameraAndMotionPage extends MDRiVS01CameraAndMotionPage {
	public MDi6221TDNaCameraAndMotionPage(Composite parent, int style,
			CommonConfiguration configuration) {
		super(parent, style, configuration);
	}
}
