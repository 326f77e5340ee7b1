/*
 * Declares storage operations for device map objects: insert and update return a DeviceMapObject,
 * removal takes the object itself, and listing returns all of them; every call may throw
 * CMSException.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.CMSException;

public interface DeviceMapObjectRepository {

	public DeviceMapObject insert(DeviceMapObject deviceMapObject) throws CMSException;

	public DeviceMapObject update(DeviceMapObject deviceMapObject) throws CMSException;

	public void remove(DeviceMapObject deviceMapObject) throws CMSException;

	public Collection<DeviceMapObject> getAll() throws CMSException;
}
