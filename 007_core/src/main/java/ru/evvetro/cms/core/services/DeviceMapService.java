package ru.evvetro.cms.core.services;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;

/**
 * !!! Do not forget to commit when you are working on transaction layer that
 * supports transaction-per connection model!!!
 */
public interface DeviceMapService {

    /**
     * Stores a new map from its name and raw bytes. No id is returned, so callers find the new map
     * through getAll.
     */
    void add(String name, byte[] data) throws DeviceMapServiceException;

    /**
     * Removes a map by id, while map objects are removed by passing the objects to removeAll.
     */
    void remove(int id) throws DeviceMapServiceException;

    /**
     * Returns the maps themselves. The overload taking mapId returns one map's objects.
     */
    Collection<DeviceMap> getAll() throws DeviceMapServiceException;

    /** Gets all the objects for certain map */
    Collection<DeviceMapObject> getAll(int mapId) throws DeviceMapServiceException;

    /** persists everything at once */
    void persistAll(Collection<DeviceMapObject> objects) throws DeviceMapServiceException;
    /** removes everything at once */
    void removeAll(Collection<DeviceMapObject> objects) throws DeviceMapServiceException;
}
