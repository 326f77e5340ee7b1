/*
 * Starts the search bundle. On start it keeps the bundle context and the plug-in instance, creates
 * one DeviceSearchServiceImpl and registers it in the OSGi service registry under
 * DeviceSearchService. Static getters return that service. On first request they also look up the
 * drivers registry, the devices registry and the progress service through the saved context and
 * cache them. They can therefore only be used after start has run.
 */
package ru.evvetro.cms.search;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.search.interfaces.DeviceSearchService;
import ru.evvetro.cms.search.service.impl.DeviceSearchServiceImpl;
import ru.evvetro.cms.ui.services.ProgressService;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ru.evvetro.cms.search";

	// The shared instance
	private static Activator plugin;

	private static DeviceSearchService deviceSearchService = null;

	private static DriversRegistry driversRegistry = null;
	private static DevicesRegistry devicesRegistry;
	private static ProgressService progressService = null;
	/**
	 * Saved in start. Every lazy lookup below reads it, so those getters need start to have run
	 * first.
	 */
	private static BundleContext context = null;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Stored before the service is created, so the static getters can resolve services from
		// now on.
		Activator.context = context;
		plugin = this;
		deviceSearchService = new DeviceSearchServiceImpl();
		// With null properties the service is registered under the interface type alone, and other
		// bundles find it by that type.
		context.registerService(DeviceSearchService.class, deviceSearchService, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Looks the registry up once through the stored context and caches it. Later calls return the
	 * cached object without asking the service registry again.
	 */
	public static DriversRegistry getDriversRegistry() {
		if (driversRegistry == null) {
			ServiceReference<DriversRegistry> ref = context.getServiceReference(DriversRegistry.class);
			driversRegistry = context.getService(ref);
		}
		return driversRegistry;
	}
	
	public static DeviceSearchService getDeviceSearchService() {
		return deviceSearchService;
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
	 * Same lookup-once-and-cache pattern as getDriversRegistry.
	 */
	public static DevicesRegistry getDevicesRegistry() {
		if (devicesRegistry == null){
			ServiceReference<DevicesRegistry> deviceRegistryRef = context.getServiceReference(DevicesRegistry.class);
			devicesRegistry = context.getService(deviceRegistryRef);}
		return devicesRegistry;
	}

	public static ProgressService getProgressService() {
		if (progressService == null) {
			ServiceReference<ProgressService> progressServiceRef = context.getServiceReference(ProgressService.class);
			progressService = context.getService(progressServiceRef);
		}
		return progressService;
	}
}
