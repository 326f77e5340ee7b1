/*
 * Entry point of the client. It sets the workbench presentation and theme preferences and refuses
 * to run a second instance. It then authenticates the user when access control is enabled, or
 * opens a guest session otherwise, and runs the workbench until it exits or asks to restart. The
 * display is disposed and devices are disconnected in the finally block, whichever path ends the
 * run, and stop closes a running workbench on its display thread.
 */
package ru.evvetro.cms.rcp;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.util.PrefUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ac.dialog.LoginDialog;
import ru.evvetro.cms.ac.service.CannotAuthorizeException;
import ru.evvetro.cms.rcp.singleton.RCPSingletonChecker;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

  private static final Logger logger = LoggerFactory.getLogger(Application.class);

  /*
   * (non-Javadoc)
   * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
   */
  public Object start(final IApplicationContext context) throws Exception {
    IPreferenceStore apiStore = PrefUtil.getAPIPreferenceStore();
    apiStore.setValue("presentationFactoryId", "ru.evvetro.cms.rcp.presentation.CMSPresentationFactory");

    apiStore.setValue("CURRENT_THEME_ID", "ru.evvetro.cms.rcp.theme");

    final Display display = PlatformUI.createDisplay();
    try {
      // Early returns still pass through the finally block, so the display is disposed and devices
      // are disconnected even when the workbench never starts.
      if (RCPSingletonChecker.anotherInstanseStarted()) {
        anotherInstanseStartedError(display);
        return IApplication.EXIT_OK;
      }
     
      // Login prefilled in every login dialog shown.
      String initialValue = "admin";
      
      if (Activator.getAccessControlService().isEnabled()) {
        
        CannotAuthorizeException exception = null;
        // The loop repeats while authorize throws: the caught exception's message becomes the
        // error of the next dialog and is then cleared. Cancelling any dialog ends the application
        // with EXIT_OK.
        do {
          LoginDialog loginDialog = new LoginDialog(display, "Login window", "Please, enter your login and password", initialValue, null);
          if (exception != null) {
            loginDialog.setErrorMessage(exception.getMessage());
            exception = null;
          }
          
          if (loginDialog.open() != LoginDialog.OK) {
            return IApplication.EXIT_OK;
          }
      
          String login = loginDialog.getLoginValue();
          String pass = loginDialog.getPassValue();
          
          try {
            Activator.getAccessControlService().authorize(login, pass);
            //authorized - выходим
          } catch (CannotAuthorizeException e) {
            //надо прошибить пользователю ошибку и отдать заново возможность ввода логина и пароля
            exception = e;
          }
        } while (exception != null);
      } else {
        Activator.getAccessControlService().createGuestSession();
      }
      
      int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
      // RETURN_RESTART from the workbench, such as after the language actions call restart, maps
      // to EXIT_RESTART so the application is started again.
      if (returnCode == PlatformUI.RETURN_RESTART) {
        return IApplication.EXIT_RESTART;
      }
      return IApplication.EXIT_OK;
    } catch (Exception e) {
      logger.error("During application exception", e);
      throw e;
    } catch (Error e) {
      logger.error("During application error", e);
      throw e;
    } finally {
      display.dispose();
      Activator.getDevicesRegistry().disconnectDevices();
    }
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.equinox.app.IApplication#stop()
   */
  public void stop() {
    if (!PlatformUI.isWorkbenchRunning()) {
      return;
    }

    final IWorkbench workbench = PlatformUI.getWorkbench();
    final Display display = workbench.getDisplay();
    // syncExec runs the close on the display's UI thread; the disposed check skips closing if the
    // display has already gone.
    display.syncExec(new Runnable() {
      @Override
      public void run() {
        if (!display.isDisposed()) {
          workbench.close();
        }
      }
    });
  }

  private void anotherInstanseStartedError(Display display) {
    MDMessageBox dialog = new MDMessageBox(display);
    dialog.open("Error", "Another instanse of application is opened");
  }
}
