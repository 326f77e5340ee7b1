package ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi4260ctd.pages;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdi6291vtda.pages.MDi6291VTDaCameraAndMotionPage;

/**
 * description The MDi4260CTDCameraAndMotionPage class is used for implementation of ConfigurablePageComposite, using as
 *             parent page (group) in property-tree in the uber-driver GUI.
 */
public class MDi4260CTDCameraAndMotionPage extends MDi6291VTDaCameraAndMotionPage {

  /**
   * description Instantiates a new CameraAndMotionPage for MDi4260CTD devices.
   */
  public MDi4260CTDCameraAndMotionPage(Composite parent, int style, CommonConfiguration configuration) {
    super(parent, style, configuration);
  }

  /**
   * Highest rate first. The MDi6291VTDa page is reused, and only its four option lists are
   * replaced here.
   */
  @Override
  protected String[] getPrimaryFrameRate() {
    return new String[] { "30 fps", "15 fps", "7.5 fps", "3.75 fps", "1 fps" };
  }

  @Override
  protected String[] getPrimaryImageSize() {
    return new String[] { "160 x 112", "320 x 240", "704 x 480", "1280 x 1024" };
  }

  /**
   * Entries divide the primary rate by 1 to 10; with a 30 fps primary, "(Primary fps)/3" gives 10
   * fps.
   */
  @Override
  protected String[] getSecondaryFrameRate() {
    return new String[] { "Primary fps", "(Primary fps)/2", "(Primary fps)/3", "(Primary fps)/4", "(Primary fps)/5",
        "(Primary fps)/6", "(Primary fps)/7", "(Primary fps)/8", "(Primary fps)/9", "(Primary fps)/10" };
  }

  /**
   * Same as the primary sizes without 1280 x 1024.
   */
  @Override
  protected String[] getSecondaryImageSize() {
    return new String[] { "160 x 112", "320 x 240", "704 x 480" };
  }

}
