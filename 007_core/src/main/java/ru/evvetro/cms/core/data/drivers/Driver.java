/*
 * Describes a driver by its name, vendor, the DeviceFactory it supplies and the array of models it
 * supports, and answers model lookups. String lookups read each model name as a comma-separated
 * list of aliases and trim each alias before comparing. Drivers are grouped by whether their
 * vendor equals the EVVETRO constant, and sort by name within a group. A shared placeholder with
 * only its name set is available through getUnknownDriver.
 */
package ru.evvetro.cms.core.data.drivers;

import ru.evvetro.cms.core.interfaces.device.DeviceFactory;

public class Driver implements Comparable<Driver>{
	private static final String EVVETRO = "Evvetro";

	private String name;
	
	private String vendor;
	
	private DeviceFactory deviceFactory;
	
	private Model[] supportedModels;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public DeviceFactory getDeviceFactory() {
		return deviceFactory;
	}

	public void setDeviceFactory(DeviceFactory deviceFactory) {
		this.deviceFactory = deviceFactory;
	}

	public Model[] getSupportedModels() {
		return supportedModels;
	}

	public void setSupportedModels(Model[] supportedModels) {
		this.supportedModels = supportedModels;
	}
	
	public boolean hasModel(Model model) {
		// supportedModels must be set before any lookup, because the loop reads it directly; a
		// match uses Model.equals.
		for(Model sup : supportedModels) {
			if(model.equals(sup)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasModel(String model) {
		for(Model sup : supportedModels) {
			// For example, a model named "A1, A2" matches both "A1" and "A2", because each part is
			// trimmed.
			String [] n = sup.getName().split(",");
			for(String nm : n) {
				if(model.equals(nm.trim())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Model getModel(String model) {
		for(Model sup : supportedModels) {
			String [] n = sup.getName().split(",");
			for(String nm : n) {
				if(model.equals(nm.trim())) {
					return sup;
				}
			}
		}
		return null;
	}
	
	@Override
	public int compareTo(Driver o) {
		// When both drivers are in the same group, the order is by name; otherwise the EVVETRO
		// driver sorts after the other.
		if((vendor.equals(EVVETRO) && o.vendor.equals(EVVETRO)) || 
				(!vendor.equals(EVVETRO) && !o.vendor.equals(EVVETRO)))
			return name.compareTo(o.name);
		
		if(vendor.equals(EVVETRO))
			return 1;
		else
			return -1;
	}
	
	/**
	 * This single shared instance sets only its name, so its vendor, factory and models stay null.
	 */
	private static final Driver unknownDriver = new UnknownDriver();
	
	private static class UnknownDriver extends Driver {
		public static final String UNKNOWN = "Unknown";
		public UnknownDriver() {
			setName(UNKNOWN);
		}
	}

	public static Driver getUnknownDriver() {
		return unknownDriver;
	}
}
