/*
 * Bundle activator for the client plug-in. On start it records the bundle context and shared
 * instance, registers a locale provider, and looks up the device registry, task manager and access
 * control service once, caching them in static fields. Other classes, such as the application
 * entry point, reach these services through the static getters, so the getters only return them
 * after start has run.
 */
package ru.evvetro.cms.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.service.localization.LocaleProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.rcp.languages.LocaleProviderImpl;
import ru.evvetro.cms.rcp.services.TaskManager;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "ru.evvetro.cms.rcp"; //$NON-NLS-1$

  // The shared instance
  private static Activator plugin;

  /**
   * Service instances fetched once in start; they are null until the bundle has started.
   */
  private static DevicesRegistry devicesRegistry;
  private static TaskManager taskManager;
  private static AccessControlService accessControlService;

  private static BundleContext context;

  static BundleContext getContext() {
    return context;
  }

  /*
  (non-Javadoc)
  * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
  */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    Activator.context = context;
    // Registered with no properties; the provider reads the language preference through
    // getDefault, which is assigned on the next line.
    context.registerService(LocaleProvider.class.getName(), new LocaleProviderImpl(), null);
    plugin = this;

    // Each service is resolved once at start time; a service registered or replaced later is not
    // seen by the cached field.
    ServiceReference<DevicesRegistry> deviceRegisterRef = context.getServiceReference(DevicesRegistry.class);
    Activator.devicesRegistry = context.getService(deviceRegisterRef);

    ServiceReference<TaskManager> taskManagerRef = context.getServiceReference(TaskManager.class);
    Activator.taskManager = context.getService(taskManagerRef);

    ServiceReference<AccessControlService> acRef = context.getServiceReference(AccessControlService.class);
    Activator.accessControlService = context.getService(acRef);
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // Only the shared instance is cleared; the cached services and context keep their values after
    // stop.
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given
   * plug-in relative path
   *
   * @param path the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  public static DevicesRegistry getDevicesRegistry() {
    return devicesRegistry;
  }

  public static TaskManager getTaskManager() {
    return taskManager;
  }

  public static AccessControlService getAccessControlService() {
    return accessControlService;
  }
}
