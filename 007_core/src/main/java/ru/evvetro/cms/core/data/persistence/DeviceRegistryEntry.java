/*
 * Represents one DEVICE_REGISTRY_ENTRY row: a device's name, model, driver and connector strings
 * plus an optional configuration profile id. Every constructor ends in the six-argument one,
 * filling in -1 for an unstored id and null for a missing profile. All fields are mutable, so an
 * entry can start empty and be filled through setters.
 */
package ru.evvetro.cms.core.data.persistence;

public class DeviceRegistryEntry extends Entity {
	public static final String TABLE_NAME = "DEVICE_REGISTRY_ENTRY";
	
	public class Columns{
		public static final String ID = "ID";
		public static final String NAME = "NAME";
		public static final String MODEL = "MODEL";
		public static final String DRIVER = "DRIVER";
		public static final String CONNECTOR = "CONNECTOR";
		public static final String CONFIGURATION_PROFILE_ID = "CONFIGURATION_PROFILE_ID";
	}
	
	public class SizeOfFields{
		public static final int NAME = 255;
		public static final int MODEL = 255;
		public static final int DRIVER = 255;
	}
	
	private String name;
	private String model;
	private String driver;
	private String connector;
	private Integer profileId;
	
	/**
	 * Empty entry with id -1 and every field null, to be filled through the setters.
	 */
	public DeviceRegistryEntry() {
		super(-1);
	}

	public DeviceRegistryEntry(int id, String name, String model,
			String driver, String connector, Integer configurationProfileId) {
		super(id);
		this.name = name;
		this.model = model;
		this.driver = driver;
		this.connector = connector;
		this.profileId = configurationProfileId;
	}
	
	public DeviceRegistryEntry(int id, String name, String model,
			String driver, String connector) {
		this(id, name, model, driver, connector, null);
	}
	
	public DeviceRegistryEntry(String name, String model,
			String driver, String connector) {
		this(-1, name, model, driver, connector);
	}
	
	public DeviceRegistryEntry(String name, String model,
			String driver, String connector, Integer configurationProfileId) {
		this(-1, name, model, driver, connector, configurationProfileId);
	}
	

	/**
	 * Reads the source's fields directly, including id, so the copy keeps the same stored identity
	 * while holding the same string references; a null argument throws NullPointerException.
	 */
	public DeviceRegistryEntry(DeviceRegistryEntry deviceRegistryEntry) {
		this(deviceRegistryEntry.id, deviceRegistryEntry.name, deviceRegistryEntry.model, 
				deviceRegistryEntry.driver, deviceRegistryEntry.connector, deviceRegistryEntry.profileId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getConnector() {
		return connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getDriver() {
		return driver;
	}

	public Integer getProfileId() {
		return profileId;
	}

	public void setProfileId(Integer profileId) {
		this.profileId = profileId;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null name as "null" instead of throwing, and append does the
		// same for a null model; name "Cam1" with model "X" gives "Cam1 (X)".
		return new StringBuilder(String.valueOf(name)).append(" (").append(model).append(")")
				.toString();
	}

}
