package ru.evvetro.cms.search.view;

import java.util.List;

import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.interfaces.device.Device;

/**
 * Data class.
 */
public class FoundDevice {

    /**
     * Each constructor sets only one of device and drivers; the other stays null, so callers must
     * know which kind they hold.
     */
    private final DeviceSearchResult searchResult;
    private Device device;
    private List<Driver> drivers;

    /**
     * Constructor.
     *
     * @param searchResult
     * @param drivers      list of drivers for search result
     */
    public FoundDevice(final DeviceSearchResult searchResult, final List<Driver> drivers) {
        // getDevice() returns null for objects built this way.
        this.searchResult = searchResult;
        this.drivers = drivers;
    }

    /**
     * Constructor.
     *
     * @param searchResult
     * @param device
     */
    public FoundDevice(final DeviceSearchResult searchResult, final Device device) {
        // getDrivers() returns null for objects built this way.
        this.searchResult = searchResult;
        this.device = device;
    }

    /**
     * @return the searchResult.
     */
    public DeviceSearchResult getSearchResult() {
        return searchResult;
    }

    /**
     * @return the device.
     */
    public Device getDevice() {
        return device;
    }

    /**
     * @return the drivers.
     */
    public List<Driver> getDrivers() {
        return drivers;
    }
}
