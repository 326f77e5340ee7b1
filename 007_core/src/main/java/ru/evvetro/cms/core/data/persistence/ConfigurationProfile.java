/*
 * Bean for a saved device configuration: a name, model, driver and the serialized configuration
 * text, identified by the Entity id. The name and configuration can be changed later; the model
 * and driver are fixed when the profile is built.
 */
package ru.evvetro.cms.core.data.persistence;

/**
 * Saved device configuration, table CONFIGURATION_PROFILE.
 */
public class ConfigurationProfile extends Entity {

	private String name;
	private String model;
	private String driver;
	private String configuration;

	public ConfigurationProfile(int id, String name, String model, String driver, String configuration) {
		super(id);
		this.name = name;
		this.model = model;
		this.driver = driver;
		this.configuration = configuration;
	}

	/**
	 * Uses id -1. Entity equality compares class and id, so any two profiles built this way are
	 * equal until one gets another id.
	 */
	public ConfigurationProfile(String name, String model, String driver, String configuration) {
		this(-1, name, model, driver, configuration);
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

	public String getDriver() {
		return driver;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}
}
