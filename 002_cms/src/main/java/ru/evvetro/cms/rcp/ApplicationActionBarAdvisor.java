package ru.evvetro.cms.rcp;

import java.util.Locale;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.osgi.service.prefs.BackingStoreException;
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
        IEclipsePreferences pref = new ConfigurationScope().getNode("language");

        if ("ru_RU".equals(pref.get("language", "ru_RU"))) {
          pref.put("language", "en_EN");
        } else {
          pref.put("language", "ru_RU");
        }
        try {
          pref.flush();
        } catch (BackingStoreException e) {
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
