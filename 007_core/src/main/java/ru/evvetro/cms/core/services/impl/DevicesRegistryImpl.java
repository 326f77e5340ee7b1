/*
 * Keeps a registry of devices: entries are stored in a database through
 * JdbcDevicesRegistryRepository, and each entry is paired in memory with a live Device that the
 * DriversRegistry builds from its driver, model and connector. The pairing is filled lazily, since
 * the first call of add, getById, getAll, remove, updateDevice or getDevice runs mappingAllDevices
 * over every stored entry. add, remove and updateDevice change the database and the map while
 * holding the map's lock, then notify listeners after releasing it. Removing or replacing an entry
 * first synchronizes, disconnects and frees its device.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.Activator;
import ru.evvetro.cms.core.Settings;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.services.Repercussion;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotAddDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotRemoveDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotUpdateDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.DevicesRegistryRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicesRegistryRepository;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryInternalListener;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;

public class DevicesRegistryImpl implements DevicesRegistry {

    /**
     * The string constants below are message keys handed to the thrown exceptions and the log.
     */
    private static Logger logger = LoggerFactory.getLogger(DevicesRegistryImpl.class);
    private static final String EXCEPTION_MESSAGE_ADD = "ERROR_ADDING_DEVICE";
    private static final String EXCEPTION_MESSAGE_ADD_EXIST = "DEVICE_ALREADY_EXISTS";
    private static final String EXCEPTION_MESSAGE_GET_ALL = "ERROR_GETTING_ALL_DEVICES";
    private static final String EXCEPTION_MESSAGE_REMOVE = "ERROR_REMOVING_DEVICE";
    private static final String EXCEPTION_MESSAGE_UPDATE = "FAILED_TO_UPDATE_DEVICE";
    private static final String EXCEPTION_MESSAGE_ERROR_CREATING_DEVICE = "ERROR_CREATING_DEVICE";

    /**
     * Set only after mappingAllDevices has gone through the whole stored list; if loading the list
     * throws, it stays false and the next call tries again.
     */
    private boolean isMappingDevices = false;

    /**
     * Keys are registry entries, so lookups rely on DeviceRegistryEntry equals and hashCode; add,
     * remove and updateDevice lock on this map itself while changing it.
     */
    private final Map<DeviceRegistryEntry, Device> deviceRegistryEntryToDevice = new HashMap<>();
    private final List<DevicesRegistryListener> listeners = new ArrayList<>();

    private DevicesRegistryRepository devicesRegistryRepository = null;
    private DriversRegistry driversRegistry = null;

    public DevicesRegistryImpl() throws ParserConfigurationException, ClassNotFoundException, SQLException {

        devicesRegistryRepository = new JdbcDevicesRegistryRepository(InternalDBConnectionProxy.getConnection());

        // The drivers registry builds devices and reports whether a device already exists for a
        // driver and connector.
        driversRegistry = Activator.getDriversRegistry();

    }

    /**
     * Производит попытку добавления
     * устройства в регистр
     *
     * @param deviceRegistryEntry - запись в регистр, которую следует добавить
     * @return добавленную запись об устройстве, либо исключение
     */
    @Override
    public DeviceRegistryEntry add(DeviceRegistryEntry deviceRegistryEntry) throws CanNotAddDeviceException {

        try {

            // Loading happens before the duplicate check so that containsKey also sees entries
            // stored in earlier runs.
            if (!isMappingDevices) {

                mappingAllDevices();

            }

            synchronized (deviceRegistryEntryToDevice) {

                // With clones disallowed, an entry is rejected if an equal one is already mapped
                // or the drivers registry already has a device for the same driver and connector.
                if (!Settings.getAllowRegisterDeviceClone()) {

                    if (deviceRegistryEntryToDevice.containsKey(deviceRegistryEntry)) {

                        throw new CanNotAddDeviceException(EXCEPTION_MESSAGE_ADD_EXIST);

                    }

                    if (driversRegistry.isCreated(deviceRegistryEntry.getDriver(), null, deviceRegistryEntry.getConnector())) {

                        // Такое устройтво уже было создано
                        throw new CanNotAddDeviceException(EXCEPTION_MESSAGE_ADD_EXIST);

                    }

                }

                // The database insert precedes mapping, so a failed insert leaves the in-memory
                // map unchanged.
                devicesRegistryRepository.insert(deviceRegistryEntry);

                mappingDevice(deviceRegistryEntry);

            }

            // Listeners run after the lock is released and receive the same entry object that was
            // passed in.
            for (DevicesRegistryListener listenerRegistryDevices : listeners) {

                listenerRegistryDevices.notifyAdd(deviceRegistryEntry);

            }

            return deviceRegistryEntry;

        } catch (InsertPersistenceException e) {
            throw new CanNotAddDeviceException(EXCEPTION_MESSAGE_ADD, e);
        } catch (SelectPersistenceException e) {
            throw new CanNotAddDeviceException(EXCEPTION_MESSAGE_ADD, e);
        }

    }

    /**
     * Осуществляет выборку устройства по индентификатору
     *
     * @param id - идентификатор, по которому будет производится выборка
     * @return найденную запись об устройстве
     */
    @Override
    public DeviceRegistryEntry getById(int id) throws CanNotGetDeviceException {

        try {

            if (!isMappingDevices) {

                mappingAllDevices();

            }

            // The lookup reads the database, not the in-memory map; mapping only happens here as a
            // side effect of the first call.
            return devicesRegistryRepository.getById(id);

        } catch (SelectPersistenceException e) {

            throw new CanNotGetDeviceException(EXCEPTION_MESSAGE_GET_ALL, e);

        }

    }

    /**
     * Возвращает список всех зарегистрированных устройств
     *
     * @return список записей об устройствах
     */
    @Override
    public Collection<DeviceRegistryEntry> getAll() throws CanNotGetDeviceException {

        try {

            if (!isMappingDevices) {

                mappingAllDevices();

            }

            return devicesRegistryRepository.getAll();

        } catch (SelectPersistenceException e) {

            throw new CanNotGetDeviceException(EXCEPTION_MESSAGE_GET_ALL, e);

        }

    }

    /**
     * Производит попытку удаления устройств
     * из регистра
     *
     * @param deviceRegistryEntry - запись в регистр с информацией об устройтве, которое следует удалить
     */
    @Override
    public void remove(DeviceRegistryEntry deviceRegistryEntry) throws CanNotRemoveDeviceException {

        try {

            if (!isMappingDevices) {

                mappingAllDevices();

            }

            // The device is disconnected before the lock is taken; then the entry is dropped from
            // the map, the database and the drivers registry, in that order.
            disconnectDevice(deviceRegistryEntry);

            synchronized (deviceRegistryEntryToDevice) {

                deviceRegistryEntryToDevice.remove(deviceRegistryEntry);

                devicesRegistryRepository.remove(deviceRegistryEntry);

                driversRegistry.clearStaleDevice(deviceRegistryEntry.getDriver(), null, deviceRegistryEntry.getConnector());

            }

            for (DevicesRegistryListener listenerRegistryDevices : listeners) {

                listenerRegistryDevices.notifyDelete(deviceRegistryEntry);

            }

        } catch (RemovePersistenceException e) {

            throw new CanNotRemoveDeviceException(EXCEPTION_MESSAGE_REMOVE, e);

        } catch (CanNotGetDeviceException e) {

            // Declared by disconnectDevice(DeviceRegistryEntry) and rewrapped as a removal
            // failure.
            throw new CanNotRemoveDeviceException(EXCEPTION_MESSAGE_REMOVE, e);

        } catch (SelectPersistenceException e) {

            throw new CanNotRemoveDeviceException(EXCEPTION_MESSAGE_REMOVE, e);

        }

    }

    /**
     * Заменяет устройство
     *
     * @param oldEntry - устройство, которое следует заменить
     * @param newEntry - устройтво, на которое следует заменить
     */
    @Override
    public void updateDevice(DeviceRegistryEntry oldEntry, DeviceRegistryEntry newEntry) throws CanNotUpdateDeviceException {

        try {

            if (!isMappingDevices) {

                mappingAllDevices();

            }

            disconnectDevice(oldEntry);

            synchronized (deviceRegistryEntryToDevice) {

                // If no device exists yet for the new driver and connector, the old device's
                // record is cleared and its map entry dropped so mappingDevice can create a new
                // one.
                if (!driversRegistry.isCreated(newEntry.getDriver(), null, newEntry.getConnector())) {

                    driversRegistry.clearStaleDevice(oldEntry.getDriver(), null, oldEntry.getConnector());

                    deviceRegistryEntryToDevice.remove(oldEntry);

                } else {

                    if (!Settings.getAllowRegisterDeviceClone()) {

                        // Otherwise a device already exists for the target; with clones
                        // disallowed, the device returned by createDevice is looked up in the map,
                        // and unless it belongs to oldEntry the update is refused as a duplicate.
                        DeviceRegistryEntry entry = getDeviceRegistryEntry(driversRegistry.createDevice(newEntry.getDriver(), newEntry.getModel(), null, newEntry.getConnector()));

                        if (!entry.equals(oldEntry)) {

                            throw new CanNotUpdateDeviceException(EXCEPTION_MESSAGE_ADD_EXIST);

                        }

                    }

                }

                // The new entry takes the old id so the database update rewrites the existing row.
                newEntry.setId(oldEntry.getId());

                devicesRegistryRepository.update(newEntry);

                // Fields are copied onto oldEntry so the object that callers and listeners already
                // hold shows the new values; mappingDevice then pairs it with a freshly created
                // device.
                oldEntry.setConnector(newEntry.getConnector());
                oldEntry.setDriver(newEntry.getDriver());
                oldEntry.setModel(newEntry.getModel());
                oldEntry.setName(newEntry.getName());
                oldEntry.setProfileId(newEntry.getProfileId());

                mappingDevice(oldEntry);

            }

            for (DevicesRegistryListener listener : listeners) {

                listener.notifyUpdate(oldEntry);

            }

        } catch (UpdatePersistenceException e) {

            throw new CanNotUpdateDeviceException(EXCEPTION_MESSAGE_UPDATE, e);

        } catch (SelectPersistenceException e) {

            throw new CanNotUpdateDeviceException(EXCEPTION_MESSAGE_UPDATE, e);

        } catch (CanNotGetDeviceException e) {

            throw new CanNotUpdateDeviceException(EXCEPTION_MESSAGE_UPDATE, e);

        }

    }

    /**
     * Отключает все устройства и освобождает ресурсы
     */
    @Override
    public void disconnectDevices() {

        // The values are copied first, so the loop works on a snapshot; the map entries themselves
        // stay in place.
        List<Device> devices = new ArrayList<>(deviceRegistryEntryToDevice.values());

        // Отключение устройтв
        for (Device device : devices) {

            disconnectDevice(device);

        }

    }

    /**
     * Возвращает соответствующее записи устройство
     *
     * @param deviceRegistryEntry - запись об устройстве
     * @return устройство, соответствующее конфигурации
     */
    @Override
    public Device getDevice(DeviceRegistryEntry deviceRegistryEntry) throws CanNotGetDeviceException {

        try {

            if (!isMappingDevices) {

                mappingAllDevices();

            }

            synchronized (deviceRegistryEntryToDevice) {

                // An entry without a device returns null with a warning instead of throwing, for
                // example when creating its device failed while loading.
                if (!deviceRegistryEntryToDevice.containsKey(deviceRegistryEntry)) {

                    // Возможно, конфигурация не актуальна
                    logger.warn("Stale device entry was requested");
                    return null;

                }

                return deviceRegistryEntryToDevice.get(deviceRegistryEntry);

            }

        } catch (SelectPersistenceException e) {

            throw new CanNotGetDeviceException(EXCEPTION_MESSAGE_GET_ALL, e);

        }

    }

    @Override
    public String getDeviceName(Device device) {

        // Returns null when the device belongs to no mapped entry.
        DeviceRegistryEntry deviceRegistryEntry = getDeviceRegistryEntry(device);
        if (deviceRegistryEntry != null) return deviceRegistryEntry.getName();
        return null;

    }

    @Override
    public DeviceRegistryEntry getDeviceRegistryEntry(Device device) {

        synchronized (deviceRegistryEntryToDevice) {

            // containsValue lets a miss return early; on a hit the scan returns the first key
            // whose device equals the argument.
            if (!deviceRegistryEntryToDevice.containsValue(device)) {

                return null;

            }

            for (Map.Entry<DeviceRegistryEntry, Device> entry : deviceRegistryEntryToDevice.entrySet()) {

                if (entry.getValue().equals(device)) {

                    return entry.getKey();

                }

            }

            return null;

        }

    }

    private void disconnectDevice(DeviceRegistryEntry deviceRegistryEntry) throws CanNotGetDeviceException {

        // An entry that is not mapped yields null, which the overload below treats as nothing to
        // do.
        Device device = deviceRegistryEntryToDevice.get(deviceRegistryEntry);
        disconnectDevice(device);

    }

    private void disconnectDevice(Device device) {

        if (device == null) {
            return;
        }

        try {

            // Interruption while waiting is only logged, and the disconnect still goes ahead.
            device.synchronize();

        } catch (InterruptedException e) {

            logger.error("Cannot synchronize on device", e);

        }

        try {

            // Disconnect runs only from the Connected state, and free runs in finally, so
            // resources are released even if disconnect throws.
            if (device.getState() instanceof Connected) {
                device.disconnect();
            }

        } finally {

            device.free();

        }

    }

    private void mappingAllDevices() throws SelectPersistenceException {

        // A failure to build one device is logged and skipped so the remaining entries still get
        // mapped.
        for (DeviceRegistryEntry deviceRegistryEntry : devicesRegistryRepository.getAll()) {

            try {

                mappingDevice(deviceRegistryEntry);

            } catch (RuntimeException e) {

                logger.error(EXCEPTION_MESSAGE_ERROR_CREATING_DEVICE, e);

            }

        }

        isMappingDevices = true;

    }

    private void mappingDevice(DeviceRegistryEntry deviceRegistryEntry) {

        Device device = driversRegistry.createDevice(deviceRegistryEntry.getDriver(),
                                                     deviceRegistryEntry.getModel(),
                                                     null,
                                                     deviceRegistryEntry.getConnector());

        if (device == null) {

            // A null device becomes a RuntimeException, which mappingAllDevices catches for each
            // entry.
            throw new RuntimeException();

        }

        // put replaces any device already paired with an equal entry.
        deviceRegistryEntryToDevice.put(deviceRegistryEntry, device);

    }

    /**
     * Добавить новый обработчик событий реестра устройств
     *
     * @param listenerRegistryDevices - обработчик событий реестра устройств
     */
    @Override
    public void addListener(DevicesRegistryListener listenerRegistryDevices) {

        // The list allows the same listener to be added twice, and it is then notified twice.
        listeners.add(listenerRegistryDevices);

    }

    /**
     * Удалить обработчик событий реестра устройств
     *
     * @param listenerRegistryDevices - обработчик событий реестра устройств
     */
    @Override
    public void removeListener(DevicesRegistryListener listenerRegistryDevices) {

        // Removes only the first matching occurrence of the listener.
        listeners.remove(listenerRegistryDevices);

    }

    @Override
    public List<Repercussion> checkRemove(DeviceRegistryEntry deviceRegistryEntry) {

        List<Repercussion> repercussions = new ArrayList<>();

        for (DevicesRegistryListener listenerRegistryDevices : listeners) {

            // Only internal listeners are asked; a null answer means no repercussion, and nothing
            // is removed here, so an empty list means no listener reported an effect.
            if (listenerRegistryDevices instanceof DevicesRegistryInternalListener) {

                Repercussion repercussion = ((DevicesRegistryInternalListener) listenerRegistryDevices).askDelete(deviceRegistryEntry);

                if (repercussion != null) {

                    repercussions.add(repercussion);

                }

            }

        }

        return repercussions;

    }

}
