/*
 * Looks up four shared services from the OSGi service registry when the bundle starts and keeps
 * them in static fields. The dialogs and presenters of this bundle then reach them through the
 * static getters instead of holding a bundle context.
 */
package ru.evvetro.cms.configuration;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.core.services.ConfigurationProfileRegistry;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.ui.services.ProgressService;

public class Activator implements BundleActivator {

	/**
	 * All four fields stay null until start runs. Each getter returns whatever start stored, so
	 * callers must not use them before the bundle is started.
	 */
	private static DriversRegistry driversRegistry;
	private static DevicesRegistry devicesRegistry;
	private static ConfigurationProfileRegistry configurationProfileRegistry;
	private static ProgressService progressService;

	@Override
	public void start(BundleContext context) throws Exception {
		// getServiceReference returns one registered service per type. The four lookups are
		// independent of each other, so their order does not matter.
		ServiceReference<DriversRegistry> driversRegistryRef = context
				.getServiceReference(DriversRegistry.class);
		driversRegistry = context.getService(driversRegistryRef);

		ServiceReference<DevicesRegistry> deviceRegisterRef = context
				.getServiceReference(DevicesRegistry.class);
		devicesRegistry = context.getService(deviceRegisterRef);

		ServiceReference<ConfigurationProfileRegistry> configurationProfileRegistryRef = context
				.getServiceReference(ConfigurationProfileRegistry.class);
		configurationProfileRegistry = context
				.getService(configurationProfileRegistryRef);

		ServiceReference<ProgressService> progressServiceRef = context
				.getServiceReference(ProgressService.class);
		progressService = context.getService(progressServiceRef);
	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}

	public static DriversRegistry getDriversRegistry() {
		return driversRegistry;
	}

	public static DevicesRegistry getDevicesRegistry() {
		return devicesRegistry;
	}

	public static ConfigurationProfileRegistry getConfigurationProfileRegistry() {
		return configurationProfileRegistry;
	}

	public static ProgressService getProgressService() {
		return progressService;
	}
}
