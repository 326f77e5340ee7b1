package ru.evvetro.cms.core.services;

import java.util.Collection;
import java.util.List;

import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;

/**
 * Core store of configuration profiles and of their binding to devices. Every operation except
 * listener registration reports failure through ConfigurationProfileException.
 */
public interface ConfigurationProfileRegistry  {

    /**
     * Adds new profile to core
     */
    void add(ConfigurationProfile configurationProfile) throws ConfigurationProfileException;

    /**
     * Removes the profile from core
     */
    void remove(ConfigurationProfile configurationProfile) throws ConfigurationProfileException;

    /**
     * Updates an existing profile
     */
    void update(ConfigurationProfile configurationProfile) throws ConfigurationProfileException;

    /**
     * Returns all the profiles for certain device type
     */
    Collection<ConfigurationProfile> getByModel(String modelName) throws ConfigurationProfileException;

    /**
     * Returns all the profiles
     */
    Collection<ConfigurationProfile> getAll() throws ConfigurationProfileException;

    /**
     * Binds profile to a certain device
     */
    void bind(DeviceRegistryEntry entry, ConfigurationProfile configurationProfile) throws ConfigurationProfileException;

    /**
     * Makes device use default profile
     */
    void unbind(DeviceRegistryEntry entry) throws ConfigurationProfileException;

    /**
     * Returns the configuration profile of the device
     */
    ConfigurationProfile getByDevice(DeviceRegistryEntry entry) throws ConfigurationProfileException;

    /**
     * Imports and persists profiles from certain file
     */
    void importProfiles(String file) throws ConfigurationProfileException;

    /**
     * Exports given profiles to certain file
     */
    void exportProfiles(String file, List<ConfigurationProfile> profiles) throws ConfigurationProfileException;

    /**
     * Registers for the callbacks declared in ConfigurationProfileRegistryListener below. This
     * call declares no checked exception.
     */
    void addListener(ConfigurationProfileRegistryListener l);

    void removeListener(ConfigurationProfileRegistryListener l);

    /**
     * One callback per kind of change, each given the affected profile.
     */
    interface ConfigurationProfileRegistryListener {
        void notifyAdd(ConfigurationProfile c);
        void notifyUpdate(ConfigurationProfile c);
        void notifyDelete(ConfigurationProfile c);
    }

}
