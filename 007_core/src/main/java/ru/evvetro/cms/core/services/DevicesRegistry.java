/*
 * Defines the registry of known devices. It stores persisted entries, each with an integer id, and
 * maps each entry to a live Device object and back again. Registered listeners are told about
 * changes, and callers can check what removing an entry would affect before they remove it.
 */
package ru.evvetro.cms.core.services;

import java.util.Collection;
import java.util.List;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.services.Repercussion;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotAddDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotRemoveDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotUpdateDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;

public interface DevicesRegistry {

    /**
     * Returns an entry instead of void, so the caller gets back an entry object after the add.
     */
    DeviceRegistryEntry add(DeviceRegistryEntry entry) throws CanNotAddDeviceException;

    DeviceRegistryEntry getById(int id) throws CanNotGetDeviceException;

    Collection<DeviceRegistryEntry> getAll() throws CanNotGetDeviceException;

    void remove(DeviceRegistryEntry entry) throws CanNotRemoveDeviceException;

    /**
     * Receives both the previous entry and its replacement, so an implementation can see the state
     * before and after the update.
     */
    void updateDevice(DeviceRegistryEntry old, DeviceRegistryEntry _new) throws CanNotUpdateDeviceException;

    void disconnectDevices();

    /**
     * Works in pairs with getDeviceRegistryEntry to convert between a stored entry and its live
     * Device.
     */
    Device getDevice(DeviceRegistryEntry entry) throws CanNotGetDeviceException;

    String getDeviceName(Device device);

    DeviceRegistryEntry getDeviceRegistryEntry(Device device);

    void addListener(DevicesRegistryListener l);

    void removeListener(DevicesRegistryListener l);

    /**
     * Checks encountered dependencies from GUI presence (see Main Presets) and
     * context(presets of other users)
     */
    List<Repercussion> checkRemove(DeviceRegistryEntry entry);

}
