/*
 * Starts the UI bundle, creates its shared services and publishes them both in the OSGi service
 * registry and through static getters. On start it records the plug-in and bundle context and
 * starts a TaskManagerImpl. It then creates the progress, breadcrumb and slide-composite services
 * and fetches an access-control service that is registered elsewhere. All getters read static
 * fields that stay null until start has run.
 */
package ru.evvetro.cms.ui;

import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.rcp.services.impl.TaskManagerImpl;
import ru.evvetro.cms.rcp.title.BreadcrumbServiceImpl;
import ru.evvetro.cms.rcp.title.TitleBarContainer;
import ru.evvetro.cms.ui.services.BreadcrumbService;
import ru.evvetro.cms.ui.services.ProgressService;
import ru.evvetro.cms.ui.services.impl.ProgressServiceImpl;
import ru.evvetro.cms.ui.slide.composite.SlideCompositeService;
import ru.evvetro.cms.ui.slide.composite.SlideCompositeServiceImpl;

public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "ru.evvetro.cms.ui";  //$NON-NLS-1$

    /**
     * Set in start and read by registerServices, which takes no context parameter.
     */
    private static BundleContext context;
    
    private static Activator plugin;
    
    private static TaskManager taskManager;
    
    private static ProgressService progressService;
    
    private static AccessControlService accessControlService;
    
    private static BreadcrumbService breadcrumbService;
    
    private static SlideCompositeService slideCompositeService;

    /**
     * The constructor
     */
    public Activator() {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.start(bundleContext);
        // plugin and context must be assigned before registerServices, which reads context, and
        // before registerTitleBarContainer is used, which checks plugin.
        plugin = this;
        context = bundleContext;
        TaskManagerImpl manager = new TaskManagerImpl();
        taskManager = manager;
        // The manager is started before it is published, so a consumer that finds it in the
        // registry gets one that is already running.
        manager.start();
        bundleContext.registerService(TaskManager.class, manager, null);
        
        registerServices();
        // getServiceReference returns null when no AccessControlService is registered at this
        // moment, so the service is only found if its provider registered it before this bundle
        // started.
        ServiceReference<AccessControlService> ref = bundleContext.getServiceReference(AccessControlService.class);
        accessControlService = bundleContext.getService(ref);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Only plugin is cleared here; the other static fields keep the instances created in
        // start.
        plugin = null;
        super.stop(bundleContext);
    }
    
    
    //*** Task Manager *********************************
    
    
    public static TaskManager getTaskManager(){
    	return taskManager;
    }
    
    
    
    //*** Other methods *********************************
    

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    public static BreadcrumbService getBreadcrumbService() {
        return breadcrumbService;
    }
    
    /**
     * Registers the container as a TitleBarContainer service through this bundle's context; while
     * the plug-in is not started, plugin is null and the call does nothing.
     */
    public static void registerTitleBarContainer(TitleBarContainer titleBarContainer){
        if (plugin != null){
            BundleContext bc = plugin.getBundle().getBundleContext();
            bc.registerService(TitleBarContainer.class, titleBarContainer, null);
        }
    }
    
    /**
     * Получение службы управления доступом пользователя.
     */
    public static AccessControlService getAccessControlService(){
		return accessControlService;
    }
    
    
    /**
     * ProgressService and BreadcrumbService are registered under their class names, while the
     * slide-composite service is only kept in a static field; it is built last because it takes
     * the breadcrumb service.
     */
    private void registerServices() throws ParserConfigurationException, ClassNotFoundException, SQLException {
        progressService = new ProgressServiceImpl();
        breadcrumbService = new BreadcrumbServiceImpl();
        
        context.registerService(ProgressService.class.getName(), progressService, null);
        context.registerService(BreadcrumbService.class.getName(), breadcrumbService, null);
        
        slideCompositeService = new SlideCompositeServiceImpl(breadcrumbService);
    }
    
    public static SlideCompositeService getSlideCompositeService() {
        return slideCompositeService;
    }

    public static ProgressService getProgressService() {
        return progressService;
    }
}
