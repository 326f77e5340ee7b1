/*
 * Stores device map entries through insert and full listing; removal is keyed by an integer device
 * id, not by the entry.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.exceptions.CMSException;

public interface DeviceMapRepository {

	public DeviceMap insert(DeviceMap deviceMap) throws CMSException;

	public void remove(int deviceId) throws CMSException;

	public Collection<DeviceMap> getAll() throws CMSException;
}
