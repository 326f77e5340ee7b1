package ru.evvetro.cms.core.configuration;

import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.SerializeConfigurationException;

/**
 * Configuration of a device; its serialized form is kept in CONFIGURATION_PROFILE.CONFIGURATION.
 */
public interface DeviceConfiguration {

	/**
	 * The returned string must be accepted back by deserialize.
	 */
	String serialize() throws SerializeConfigurationException;

	/**
	 * Restores this configuration from a string made by serialize.
	 */
	void deserialize(String source) throws DeserializeConfigurationException;
}
