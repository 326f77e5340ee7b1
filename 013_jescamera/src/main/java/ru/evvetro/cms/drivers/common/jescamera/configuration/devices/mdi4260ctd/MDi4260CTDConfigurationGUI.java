/*
 * Builds the configuration tree for the MDi4260CTD by overriding two hooks of
 * CommonConfigurationGUI so that the camera-and-motion and PTZ-mode entries get this device's own
 * pages. Each hook creates a titled sub-item under the given parent, builds the page on it from
 * the inherited configuration, gives the page a FillLayout and registers it with addPage.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfigurationGUI;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.pages.MDi4260CTDCameraAndMotionPage;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.pages.MDi4260CTDPTZModePage;

/**
 * description The MDi4260CTDConfigurationGUI class is used for implementation of configurable driver for MDi4260CTD
 *             device, based on common-configurable JES-host device.
 */
public class MDi4260CTDConfigurationGUI extends CommonConfigurationGUI {

  /**
   * Only forwards both arguments to CommonConfigurationGUI.
   */
  public MDi4260CTDConfigurationGUI(Composite parent, CommonConfiguration configuration) {
    super(parent, configuration);
  }

  @Override
  protected void createCameraAndMotion(Composite parent) {
    Composite cmpCameraAndMotion = createSubItem(parent, CAMERA_AND_MOTION, null);
    // The page is kept in the inherited cameraAndMotionRootPage field rather than a local, so it
    // stays reachable from the base class after this hook returns.
    cameraAndMotionRootPage = new MDi4260CTDCameraAndMotionPage(cmpCameraAndMotion, SWT.NONE, configuration);
    // FillLayout stretches the page's children over the whole area of the page.
    cameraAndMotionRootPage.setLayout(new FillLayout());
    addPage(cameraAndMotionRootPage);
  }

  @Override
  protected void createPTZMode(Composite parent) {
    Composite cmpPTZMode = createSubItem(parent, PTZ_MODE, null);
    // Like the camera page, this one goes into an inherited field (ptzModePage) before it is
    // registered.
    ptzModePage = new MDi4260CTDPTZModePage(cmpPTZMode, SWT.NONE, configuration);
    ptzModePage.setLayout(new FillLayout());
    addPage(ptzModePage);
  }

}
