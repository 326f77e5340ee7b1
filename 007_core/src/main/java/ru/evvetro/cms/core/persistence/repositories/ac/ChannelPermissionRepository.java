/*
 * Declares storage of per-channel permissions through merge rather than separate insert and
 * update; removal works by object or by the key of user id, module id, device id and channel id.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface ChannelPermissionRepository {
	public ChannelPermission merge(ChannelPermission channelPermission) throws PersistenceException;
	public void remove(ChannelPermission channelPermission) throws PersistenceException;
	public void remove(int userId, String moduleId, String deviceId, int channelId) throws PersistenceException ;
	public Collection<ChannelPermission> getAll() throws PersistenceException;
}
