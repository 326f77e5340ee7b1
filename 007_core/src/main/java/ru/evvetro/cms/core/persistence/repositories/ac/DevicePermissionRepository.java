/*
 * Declares storage of per-device permissions, merged in one call instead of insert and update, and
 * removed either by object or by user id, module id and device id.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface DevicePermissionRepository {
	public DevicePermission merge(DevicePermission devicePermission) throws PersistenceException;
	public void remove(DevicePermission devicePermission) throws PersistenceException;
	public void remove(int userId, String moduleId, String deviceId) throws PersistenceException ;
	public Collection<DevicePermission> getAll() throws PersistenceException;
}
