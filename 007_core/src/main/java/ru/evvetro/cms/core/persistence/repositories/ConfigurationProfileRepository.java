/*
 * Declares the storage contract for configuration profiles: create, update, look up by integer id,
 * list all, and delete either by id or by passing the profile itself. Every operation may fail
 * with PersistenceException, so callers must handle it.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface ConfigurationProfileRepository {
	public ConfigurationProfile insert(ConfigurationProfile configurationProfile) throws PersistenceException;
	public ConfigurationProfile update(ConfigurationProfile configurationProfile) throws PersistenceException;
	public ConfigurationProfile getById(int id) throws PersistenceException;
	public Collection<ConfigurationProfile> getAll() throws PersistenceException;
	public void removeById(int id) throws PersistenceException;
	public void remove(ConfigurationProfile configurationProfile) throws PersistenceException;

}
