/*
 * Sets up the main window in two callbacks: preWindowOpen hides the cool bar and status line and
 * sets the title before the window is built, and postWindowCreate hands the built shell to a new
 * SlideManager. Menu actions come from ApplicationActionBarAdvisor.
 */
package ru.evvetro.cms.rcp;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import ru.evvetro.cms.ui.slide.presentations.SlideManager;

/**
 * Configures the workbench window and creates the slide manager, which shows the title bar and the slide panels.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

  public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
    super(configurer);
  }

  public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
    return new ApplicationActionBarAdvisor(configurer);
  }

  public void preWindowOpen() {
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    configurer.setShowCoolBar(false);
    configurer.setShowStatusLine(false);
    configurer.setTitle("CMS");
  }

  public void postWindowCreate() {
    // The shell exists only from this callback on; no field here keeps the new SlideManager.
    new SlideManager(getWindowConfigurer().getWindow().getShell());
  }
}
