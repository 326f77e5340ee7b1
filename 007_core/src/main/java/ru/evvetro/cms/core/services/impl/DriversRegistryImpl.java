/*
 * Builds a table of device drivers from the plug-in extension registry once, at construction. It
 * then answers lookups by vendor, driver name or device search result, and creates devices through
 * each driver's factory. The constructor's init call fills the drivers array and vendor list, and
 * every other method only reads them. createdDevices caches one device per connector and is shared
 * by createDevice, isCreated, clearStaleDevice and tryConnection. Each of these builds a fresh
 * Connector from the connector string, so a cache hit depends on Connector equals and hashCode.
 */
package ru.evvetro.cms.core.services.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.Settings;
import ru.evvetro.cms.core.connector.Connector;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.DriverNotFoundException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.DeviceFactory;
import ru.evvetro.cms.core.services.DriversRegistry;

/**
 * Collects all the drivers from plug-ins.
 * 
 */
public class DriversRegistryImpl implements DriversRegistry {

	/**
	 * Orders drivers by the support level each factory reports for one model, highest first. Ties
	 * fall back to Driver's natural order, so levels 3, 1 and 3 sort as the two level-3 drivers
	 * (in natural order) and then the level-1 driver.
	 */
	private class DriverLevelSupportComparator implements Comparator<Driver> {
		private final String model;
		
		public DriverLevelSupportComparator(String model) {
			this.model = model;
		}
		
		public int compare(Driver o1, Driver o2) {
			int l1 = o1.getDeviceFactory().getSupportLevel(model);
			int l2 = o2.getDeviceFactory().getSupportLevel(model);			
			if (l1 == l2) {
				return o1.compareTo(o2);
			}
			// A negative result puts o1 first, so the driver with the larger level comes earlier
			// in the sorted list.
			return l1 > l2 ? -1 : 1;
		}
		
	}
	
	/** Get the class-specific logging instance from the logging service. */
	private static final Logger logger = LoggerFactory.getLogger(DriversRegistryImpl.class);

	/** Devices drivers id */
	private static final String DRIVERS_EXT_ID = "ru.evvetro.cms.driver";

	/** Vendor parameter */
	private static final String VENDOR = "vendor";
	/**
	 * The driver, model and firmware elements all read their label from the same "name" attribute
	 * key.
	 */
	private static final String DRIVER_NAME = "name";
	private static final String MODEL_NAME = "name";
	private static final String FIRMWARE_NAME = "name";

	/** Factory class */
	private static final String FACTORY = "factory";
	/** Models */
	private static final String MODELS = "models";
	/** Firmwares */
	private static final String FIRMWARE = "firmware";

	/**
	 * Holds only the extensions that loaded without error, in registry order; it is trimmed at the
	 * end of init.
	 */
	private Driver drivers[];
	/**
	 * Holds vendors in first-seen order without duplicates. getVendors returns this same list
	 * object.
	 */
	private List<String> vendors;
	/**
	 * Filled by createDevice and emptied by clearStaleDevice; the key is the connector the factory
	 * makes from the connector string.
	 */
	private final Map<Connector, Device> createdDevices = new HashMap<Connector, Device>();
	
	/**
	 * Constructor. Makes an array of drivers.
	 */
	public DriversRegistryImpl() {
		init();
	}

	/**
	 * Retrieves and instantiate drivers from plug-ins
	 */
	private void init() {
		// retrieve plug-in extensions
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(DRIVERS_EXT_ID);

		// Sized for every element. Slots left by failed elements are cut off by the copy at the
		// end of init.
		drivers = new Driver[elements.length];
		vendors = new ArrayList<String>();

		// for each element retrieve drivers units
		int i = 0;
		for (IConfigurationElement element : elements) {
			// Any exception while reading one element is logged and that element is skipped.
			// Because i does not advance, the next element overwrites the half-filled slot, and
			// the vendor is added only after full success.
			try {
				String vendor = element.getAttribute(VENDOR);
				drivers[i] = new Driver();
				drivers[i].setName(element.getAttribute(DRIVER_NAME));
				drivers[i].setVendor(vendor);
				// Instantiates the class named by the factory attribute; a load or cast failure
				// lands in the catch below.
				drivers[i].setDeviceFactory((DeviceFactory) element.createExecutableExtension(FACTORY));
				IConfigurationElement modelsEl[] = element.getChildren(MODELS);
				Model models[] = new Model[modelsEl.length];
				for (int j = 0; j < modelsEl.length; j++) {
					models[j] = new Model();
					models[j].setName(modelsEl[j].getAttribute(MODEL_NAME));
					IConfigurationElement firmwareEl[] = modelsEl[j].getChildren(FIRMWARE);

					String firmware[] = new String[firmwareEl.length];
					for (int k = 0; k < firmwareEl.length; k++) {
						firmware[k] = firmwareEl[k].getAttribute(FIRMWARE_NAME);
					}
					models[j].setFirmwares(firmware);

				}
				drivers[i].setSupportedModels(models);
				addVendor(vendor);
				i++;
			} catch (Exception e) {
				logger.error("Error parsing extension point", e);
			}
		}
		// drop the slots of extensions that failed to load
		drivers = Arrays.copyOf(drivers, i);
	}

	@Override
	public List<String> getVendors() {
		return vendors;
	}

	@Override
	public List<Model> getModels(String vendor) {
		List<Model> rslt = new ArrayList<Model>();
		for (Driver driver : getDrivers(vendor)) {
			rslt.addAll(Arrays.asList(driver.getSupportedModels()));
		}
		return rslt;
	}

	@Override
	public List<Driver> getDrivers(String vendor) {
		List<Driver> rslt = new ArrayList<Driver>();
		for (Driver driver : drivers) {
			// Calls equals on the argument, so a null vendor throws NullPointerException, and
			// drivers with a null vendor never match.
			if (vendor.equals(driver.getVendor())) {
				rslt.add(driver);
			}
		}
		return rslt;
	}

	/**
	 * Adds vendor to vendor list if not yet added
	 * 
	 * @param vendor
	 */
	private void addVendor(String vendor) {
		if (!vendors.contains(vendor)) {
			vendors.add(vendor);
		}
	}
	
	@Override
	public Device createDevice(String driverName, String model, String firmware, String connector) {
		// Throws DriverNotFoundException for an unknown name before any connector is created.
		Driver driver = findDriver(driverName);
		final Connector conn = driver.getDeviceFactory().createConnector(connector);
		
		// return same instance if device clones are not allowed
		if (!Settings.getAllowRegisterDeviceClone() && createdDevices.containsKey(conn)) {
			return createdDevices.get(conn);
		}
		
		Device device = driver.getDeviceFactory().createDevice(conn, model);
		createdDevices.put(conn, device);
		return device;
	}

	@Override
	public boolean isCreated(String driverName, String firmware, String connector) {
		Driver driver = findDriver(driverName);
		final Connector conn = driver.getDeviceFactory().createConnector(connector);
		return createdDevices.containsKey(conn);
	}

	@Override
	public void clearStaleDevice(String driverName, String firmware, String connector) {
		Driver driver = findDriver(driverName);
		final Connector conn = driver.getDeviceFactory().createConnector(connector);
		createdDevices.remove(conn);
	}
	
	/**
	 * Linear scan in registry order; if two drivers share a name, the first one always wins.
	 */
	private Driver findDriver(String driverName) {
		for (Driver driver : drivers) {
			if (driverName.equals(driver.getName())) {
				return driver;
			}
		}
		throw new DriverNotFoundException();
	}
	
	@Override
	public Driver getDriver(String driver) {
		return findDriver(driver);
	}
	
	@Override
	public List<Driver> getDriverBySearchResult(DeviceSearchResult deviceSearchResult) {
		// Splits accepting drivers into three groups: those listing the model and firmware, those
		// listing the model only, and those listing neither. The first two groups use natural
		// Driver order, the third uses support level for the reported model, and they are
		// concatenated in that order.
		List<Driver> supportModelAndFirmware = new LinkedList<Driver>();
		List<Driver> supportModel = new LinkedList<Driver>();
		List<Driver> support = new LinkedList<Driver>();
		// iterate all drivers
		for (Driver driver : drivers) {
			DeviceFactory deviceFactory = driver.getDeviceFactory();
			// find drivers that support device
			if (deviceFactory.canCreateDevice(deviceSearchResult)) {
				Model model = driver.getModel(deviceSearchResult.getModel());
				if (model != null) {
					if (model.hasFirmware(deviceSearchResult.getFirmware())) {
						supportModelAndFirmware.add(driver);
					} else {
						supportModel.add(driver);
					}
				} else {
					support.add(driver); 
				}
			} 
		}
		Collections.sort(supportModelAndFirmware);
		Collections.sort(supportModel);
		Collections.sort(support, new DriverLevelSupportComparator(deviceSearchResult.getModel()));
		supportModelAndFirmware.addAll(supportModel);
		supportModelAndFirmware.addAll(support);
		return supportModelAndFirmware;
	}

	@Override
	public boolean tryConnection(String driverName, String model, String firmware, String connector) {
		// Reuses the registered device, because createDevice returns the cached instance unless
		// clones are allowed. It is disconnected if synchronize reports Connected, always freed,
		// and then reconnected.
		if (isCreated(driverName, firmware, connector)) {
			// this device currently registered - suppose it is see by current CMS
			// we will just check if connection is alive else close
			Device device = createDevice(driverName, model, firmware, connector);
			try {
				// we will synchronize, then if connected will disconnect
				if (device.synchronize() instanceof Connected) {
					device.disconnect();
				}
			} catch (InterruptedException e) {
				// ignore interrupted exception
			} finally {
				// free the device
				device.free();
			}
			// and try to reconnect
			try {
				// On success the device stays cached, and true is returned.
				device.connect();
				return true;
			} catch (DeviceException e) {
				return false;
			} 
		} else {
			// this device not exists for current CMS - perform try connect
			Device device = createDevice(driverName, model, firmware, connector);
			try {
				// just try to connect
				device.connect();
				try {
					// close the test connection
					device.disconnect();
				} catch (Exception e) {
					// A failure to close the test connection is only logged; the probe still
					// counts as successful.
					logger.warn("Error closing test connection", e);
				}
			} catch (DeviceException e) {
				return false;
			} finally {
				// clear stale device
				clearStaleDevice(driverName, firmware, connector);
			}
			return true;
		}
		
	}

	@Override
	public Device createDevice(DeviceRegistryEntry deviceRegistryEntry) {
		// The firmware is passed as null because the registry entry supplies only driver, model
		// and connector.
		return createDevice(deviceRegistryEntry.getDriver(), deviceRegistryEntry.getModel(), null, deviceRegistryEntry.getConnector());
	}

	@Override
	public boolean isCreated(DeviceRegistryEntry deviceRegistryEntry) {
		return isCreated(deviceRegistryEntry.getDriver(), null, deviceRegistryEntry.getConnector());
	}

	@Override
	public void clearStaleDevice(DeviceRegistryEntry deviceRegistryEntry) {
		clearStaleDevice(deviceRegistryEntry.getDriver(), null, deviceRegistryEntry.getConnector());
	}

}
