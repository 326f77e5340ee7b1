/*
 * On bundle start, looks up four core services in the OSGi registry and keeps them in static
 * fields so other classes in the bundle can reach them through the static getters. It builds an
 * AccessControlServiceImpl from the user and permission services and registers it so other bundles
 * can find it. UsersController reads the registered instance back through getAccessControlService.
 * The getters return null until start has run.
 */
package ru.evvetro.cms.ac;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.impl.AccessControlServiceImpl;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.ac.OperationService;
import ru.evvetro.cms.core.services.ac.UserPermissionService;
import ru.evvetro.cms.core.services.ac.UserService;

public class Activator implements BundleActivator {
	public static String PLUGIN_ID = "ru.evvetro.cms.ac";
	
	/**
	 * Set in start and reset to null in stop; the package-private getContext exposes it inside
	 * this package.
	 */
	private static BundleContext context;
	private static DevicesRegistry devicesRegistry;
	private static UserService userService;
	private static UserPermissionService permissionService;
	private static OperationService operationService;
	private static AccessControlService accessControlService;
	
	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		// Each reference is resolved once, at start, and the service object is cached for the
		// bundle's lifetime.
		ServiceReference<DevicesRegistry> devicesServiceRef = context.getServiceReference(DevicesRegistry.class);
		devicesRegistry = context.getService(devicesServiceRef);
		
		ServiceReference<UserService> userServiceRef = context.getServiceReference(UserService.class);
		userService = context.getService(userServiceRef);
		
		ServiceReference<UserPermissionService> permissionServiceRef = context.getServiceReference(UserPermissionService.class);
		permissionService = context.getService(permissionServiceRef);
		
		ServiceReference<OperationService> operationServiceRef = context.getServiceReference(OperationService.class);
		operationService = context.getService(operationServiceRef);
		
		// Only the user and permission services go into the access control service; the devices
		// registry and operation service are kept solely for the static getters.
		accessControlService = new AccessControlServiceImpl(userService, permissionService);
		// Registered under the interface's class name with no properties, so lookups by
		// AccessControlService find this instance.
		context.registerService(AccessControlService.class.getName(), accessControlService, null);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

	public static DevicesRegistry getDevicesRegistry() {
		return devicesRegistry;
	}

	public static UserService getUserService() {
		return userService;
	}

	public static UserPermissionService getPermissionService() {
		return permissionService;
	}

	public static OperationService getOperationService() {
		return operationService;
	}

	public static AccessControlService getAccessControlService() {
		return accessControlService;
	}
}
