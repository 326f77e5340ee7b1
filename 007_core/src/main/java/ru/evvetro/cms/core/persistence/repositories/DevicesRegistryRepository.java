/*
 * Declares persistence operations for device registry entries, keyed by integer id. Each kind of
 * operation reports failure with its own exception type (insert, update, select, remove), so
 * callers can tell which stage failed.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;

public interface DevicesRegistryRepository {
	public DeviceRegistryEntry insert(DeviceRegistryEntry deviceRegistryEntry) throws InsertPersistenceException;
	public DeviceRegistryEntry update(DeviceRegistryEntry deviceRegistryEntry) throws UpdatePersistenceException;
	public DeviceRegistryEntry getById(int id) throws SelectPersistenceException;
	public Collection<DeviceRegistryEntry> getAll() throws SelectPersistenceException;
	/**
	 * Removal is offered two ways, by id or by entry, and both report failure as
	 * RemovePersistenceException.
	 */
	public void removeById(int id) throws RemovePersistenceException;
	public void remove(DeviceRegistryEntry deviceRegistryEntry) throws RemovePersistenceException;
}
