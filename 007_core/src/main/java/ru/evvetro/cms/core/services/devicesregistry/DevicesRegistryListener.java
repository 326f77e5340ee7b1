/*
 * Callback contract for device registry observers, with one notification each for an added,
 * updated or deleted registry entry.
 */
package ru.evvetro.cms.core.services.devicesregistry;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;

public interface DevicesRegistryListener {
    void notifyAdd(DeviceRegistryEntry deviceRegistryEntry);
    void notifyUpdate(DeviceRegistryEntry deviceRegistryEntry);
    void notifyDelete(DeviceRegistryEntry deviceRegistryEntry);
}
