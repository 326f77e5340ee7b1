package ru.evvetro.cms.drivers.common.jescamera.configuration.config;

import java.util.Properties;

/**
 * Configuration of one camera page: its parameters (named by the enum T) become the request parameters of the page's set request.
 */
public abstract class IPCameraConfiguration<T> extends StringKeyValueConfiguration {

    /**
     * Returns a fresh copy on each call, so editing it leaves configurationStore unchanged.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        properties.putAll(this.configurationStore);
        return properties;
    }

    public abstract String getPropertyConfiguration(T parameter);
}
