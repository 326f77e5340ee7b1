/*
 * Extends the device registry listener with askDelete, which receives a registry entry and returns
 * a Repercussion.
 */
package ru.evvetro.cms.core.services.devicesregistry;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.services.Repercussion;

public interface DevicesRegistryInternalListener extends DevicesRegistryListener{
    Repercussion askDelete(DeviceRegistryEntry deviceRegistryEntry);
}
