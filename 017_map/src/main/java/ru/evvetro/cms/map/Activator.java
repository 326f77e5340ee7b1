/*
 * Bundle activator for the map plugin: start records the running instance and then looks up three
 * OSGi services from the bundle context. The services are kept in static fields and read through
 * static getters, so every getter returns null until start has run. Stop clears only the instance.
 */
package ru.evvetro.cms.map;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.liveview.proxy.LiveChannelsProviderRegistry;

public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "ru.evvetro.cms.map";//$NON-NLS-1$
    public static final String LIVEVIEW_PLUGIN_ID = "ru.evvetro.cms.liveview";//$NON-NLS-1$

    private static Activator plugin;
    /**
     * Static service references, assigned only in start and shared by every caller of the static
     * getters.
     */
    private static DeviceMapService mapService;
    private static LiveChannelsProviderRegistry liveChannelsProviderRegistry;
    private static AccessControlService accessControlService;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned after super.start completes, so getDefault stays null if the base start throws.
        plugin = this;
        
        ServiceReference<DeviceMapService> mapServiceRef = context.getServiceReference(DeviceMapService.class);
        mapService = context.getService(mapServiceRef);
        
        ServiceReference<LiveChannelsProviderRegistry> deviceRegisterRef = context.getServiceReference(LiveChannelsProviderRegistry.class);
        liveChannelsProviderRegistry = context.getService(deviceRegisterRef);
        
        ServiceReference<AccessControlService> acRef = context.getServiceReference(AccessControlService.class);
        accessControlService = context.getService(acRef);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Only the instance is cleared; the three service fields keep the references obtained in
        // start.
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * Exposes the live-channels registry through the DevicesRegistry type.
     */
    public static DevicesRegistry getLiveProviderRegistry() {
        return liveChannelsProviderRegistry;
    }

    /**
     * @return service instance used for operations with {@link DeviceMap}
     */
    public static DeviceMapService getMapService() {
        return mapService;
    }
    
    public static AccessControlService getAccessControlService() {
    	return accessControlService ;
    }
}
