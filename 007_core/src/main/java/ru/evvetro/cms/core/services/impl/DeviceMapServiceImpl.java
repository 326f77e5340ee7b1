/*
 * Manages device maps and the objects placed on them by delegating to two JDBC repositories, each
 * built on a connection from InternalDBConnectionProxy. Every public method catches CMSException
 * from the repositories and rethrows it as DeviceMapServiceException. The map list is sorted by id
 * in memory. The object list for one map is built by loading all objects and filtering them. Bulk
 * persist and remove keep going past failures and report one of them only after the loop ends.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.DeviceMapObjectRepository;
import ru.evvetro.cms.core.persistence.repositories.DeviceMapRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDeviceMapObjectRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDeviceMapRepository;
import ru.evvetro.cms.core.services.DeviceMapService;

public class DeviceMapServiceImpl implements DeviceMapService {

    private final DeviceMapRepository deviceMapRepository;
    private final DeviceMapObjectRepository mapObjectRepository;

    /**
     * Both repositories are created here, so the service cannot exist without the two connections
     * being obtained first.
     */
    public DeviceMapServiceImpl() throws ClassNotFoundException, SQLException {
        deviceMapRepository = new JdbcDeviceMapRepository(InternalDBConnectionProxy.getConnection());
        mapObjectRepository = new JdbcDeviceMapObjectRepository(InternalDBConnectionProxy.getConnection());
    }

    @Override
    public void add(String name, byte[] raster) throws DeviceMapServiceException {
        try {
            deviceMapRepository.insert(new DeviceMap(name, raster));
        } catch (CMSException e) {
            throw new DeviceMapServiceException(e);
        }
    }

    @Override
    public void remove(int mapId) throws DeviceMapServiceException {
        try {
            deviceMapRepository.remove(mapId);
        } catch (CMSException e) {
            throw new DeviceMapServiceException(e);
        }
    }

    /**
     * @return список карт, упорядоченный по идентификатору
     */
    @Override
    public Collection<DeviceMap> getAll() throws DeviceMapServiceException {
        try {
            // The repository result is copied into an ArrayList so it can be sorted without
            // touching the collection the repository returned.
            List<DeviceMap> list = new ArrayList<>(deviceMapRepository.getAll());
            // Ids are compared rather than subtracted, so large ids cannot overflow; for example
            // ids 3, 1, 2 come out as 1, 2, 3.
            Comparator<DeviceMap> comparator = new Comparator<DeviceMap>() {
                @Override
                public int compare(DeviceMap o1, DeviceMap o2) {
                    if (o1.getId() < o2.getId()) {
                        return -1;
                    }
                    if (o1.getId() > o2.getId()) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(list, comparator);
            return list;
        } catch (CMSException e) {
            throw new DeviceMapServiceException(e);
        }
    }

    @Override
    public Collection<DeviceMapObject> getAll(int mapIdFromRequest) throws DeviceMapServiceException {
        // A HashSet keeps no order and merges objects that are equal by their equals method; a map
        // id with no objects gives an empty set, not an error.
        Collection<DeviceMapObject> result = new HashSet<>();
        try {
            // Objects of every map are loaded and filtered here, so the cost grows with the whole
            // table rather than with the requested map.
            Collection<DeviceMapObject> all = mapObjectRepository.getAll();
            for (DeviceMapObject obj : all) {
                if (obj.getDeviceMapId() == mapIdFromRequest) {
                    result.add(obj);
                }
            }
        } catch (CMSException e) {
            throw new DeviceMapServiceException(e);
        }
        return result;
    }

    @Override
    public void persistAll(Collection<DeviceMapObject> objects) throws DeviceMapServiceException {
        // Each failure overwrites the previous one, so only the latest is rethrown, and all
        // remaining objects are still attempted.
        CMSException exc = null;
        for (DeviceMapObject obj : objects) {
            try {
                // isPersisted chooses the operation: a new object is inserted and an already
                // stored one is updated.
                if (obj.isPersisted()) {
                    mapObjectRepository.update(obj);
                } else {
                    mapObjectRepository.insert(obj);
                }
            } catch (CMSException e) {
                exc = e;
            }
        }
        if (exc != null) {
            throw new DeviceMapServiceException(exc);
        }
    }

    @Override
    public void removeAll(Collection<DeviceMapObject> objects) throws DeviceMapServiceException {
        // Same pattern as persistAll: every object is tried and the most recent failure is
        // rethrown at the end.
        CMSException exc = null;
        for (DeviceMapObject obj : objects) {
            try {
                mapObjectRepository.remove(obj);
            } catch (CMSException e) {
                exc = e;
            }
        }
        if (exc != null) {
            throw new DeviceMapServiceException(exc);
        }
    }
}
