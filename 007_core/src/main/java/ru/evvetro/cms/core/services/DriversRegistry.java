package ru.evvetro.cms.core.services;

import java.util.List;

import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.drivers.Model;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.device.Device;

/**
 * Lookup runs vendor to model to driver: getVendors, then getModels(vendor), then
 * getDrivers(model).
 */
public interface DriversRegistry {
    List<String> getVendors();
    List<Model> getModels(String vendor);
    List<Driver> getDrivers(String model);

    /**
     * Address and port are strings, as in isCreated, clearStaleDevice and tryConnection.
     */
    Device createDevice(String driver, String firmwareVersion, String address, String port);
    /**
     * Safe method creates new device instance and and dumps it
     */
    Device createDevice(DeviceRegistryEntry entry);

    /**
     * isCreated and clearStaleDevice each have a string form and an entry form. A change to one
     * form needs the same change in the other.
     */
    boolean isCreated(String driver, String address, String port);
    boolean isCreated(DeviceRegistryEntry entry);

    /**
     * Frees up resources for instance of the device that is not used anywhere
     */
    void clearStaleDevice(String driver, String address, String port);
    /**
     * Frees up resources for instance of the device that is not used anywhere
     */
    void clearStaleDevice(DeviceRegistryEntry entry);

    Driver getDriver(String driver);

    List<Driver> getDriverBySearchResult(DeviceSearchResult searchResult);

    /**
     * Tries to connect to device on certain address(ip) and port
     */
    boolean tryConnection(String driver, String firmwareVersion, String address, String port);
}
