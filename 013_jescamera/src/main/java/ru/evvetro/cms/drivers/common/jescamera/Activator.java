/*
 * Keeps the bundle context captured in start, and through static getters hands other classes of
 * this bundle the drivers registry, devices registry, progress service and one shared cached
 * thread pool. Each is created or looked up on first request and then cached in a static field.
 * stop clears every cache and shuts the pool down, so the getters only work between start and
 * stop.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.ui.services.ProgressService;

public class Activator implements BundleActivator {

	private static BundleContext context = null;
	private static DriversRegistry driversRegistry;
	private static DevicesRegistry deviceRegistry;
	private static ExecutorService executorService;
	private static ProgressService progressService;

	@Override
	public void start(BundleContext context) throws Exception {
		Activator.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Activator.context = null;
		driversRegistry = null;
		deviceRegistry = null;
		progressService = null;
		if(executorService != null) {
			// shutdown accepts no new tasks but lets submitted ones finish. Nulling the field lets
			// getExecutorService build a new pool later.
			executorService.shutdown();
			executorService = null;
		}
	}
	
	/**
	 * Needs start to have run, since the lookup goes through the stored context. The first call
	 * caches the service object, and later calls return it without asking the registry again.
	 */
	public static DriversRegistry getDriversRegistry() {
		if(driversRegistry == null) {
			ServiceReference<DriversRegistry> driversRegistryRef = 
					context.getServiceReference(DriversRegistry.class);
			driversRegistry = context.getService(driversRegistryRef);
		}
		return driversRegistry;
	}
	
	public static DevicesRegistry getDevicesRegistry() {
		if(deviceRegistry == null) {
			ServiceReference<DevicesRegistry> deviceRegistryRef = 
					context.getServiceReference(DevicesRegistry.class);
			deviceRegistry = context.getService(deviceRegistryRef);
		}
		return deviceRegistry;
	}
	
	/**
	 * Unlike the service getters, returns null instead of failing when the bundle is stopped. It
	 * creates a fresh pool on first use after each start.
	 */
	public static ExecutorService getExecutorService() {
		if(context == null) {
			return null;
		}
		if(executorService == null ) {
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}

	public static ProgressService getProgressService() {
		if(progressService == null) {
			ServiceReference<ProgressService> progressServiceRef = context.getServiceReference(ProgressService.class);
			progressService = context.getService(progressServiceRef);
		}
		return progressService;
	}
}
