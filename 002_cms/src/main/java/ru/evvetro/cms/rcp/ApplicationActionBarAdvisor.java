/*
 * Builds the main window's Help menu from two registered actions: the standard help contents
 * action and a Restart action. Restart switches the stored language between ru_RU and en_EN, saves
 * the preferences and restarts the workbench so the new locale takes effect. makeActions must run
 * before fillMenuBar, which adds both action fields to the menu.
 */
package ru.evvetro.cms.rcp;

import java.io.IOException;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

  private static final Logger logger = LoggerFactory.getLogger(ApplicationActionBarAdvisor.class);

  private IWorkbenchAction helpAction;
  private Action action;

  public static Locale locale = null;

  public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
    super(configurer);
  }

  protected void makeActions(final IWorkbenchWindow window) {
    helpAction = ActionFactory.HELP_CONTENTS.create(window);
    register(helpAction);
    action = new Action("Restart") {
      public void run() {
        IPreferenceStore pref = Activator.getDefault().getPreferenceStore();

        // A missing language key counts as ru_RU, so the first use sets en_EN; any other stored
        // value, such as en_EN or an unknown one, becomes ru_RU.
        if ("ru_RU".equals(pref.contains("language") ? pref.getString("language") : "ru_RU")) {
          pref.setValue("language", "en_EN");
        } else {
          pref.setValue("language", "ru_RU");
        }
        // The store is cast to a persistent store and saved before restarting; a failed save is
        // only logged and the restart still happens.
        try {
          ((IPersistentPreferenceStore) pref).save();
        } catch (IOException e) {
          logger.error("Error", e);
        }
        PlatformUI.getWorkbench().restart();
      }
    };
    action.setId("restart");
    register(action);
  }

  protected void fillMenuBar(IMenuManager menuBar) {
    MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
    helpMenu.add(helpAction);
    helpMenu.add(action);
    menuBar.add(helpMenu);
  }
}
