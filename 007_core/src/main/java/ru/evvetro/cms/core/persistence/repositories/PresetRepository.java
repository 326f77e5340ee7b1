/*
 * Declares preset persistence keyed by integer id, with create, update, lookup, listing and
 * deletion by id or by object; each kind of operation reports failure through its own exception
 * type.
 */
package ru.evvetro.cms.core.persistence.repositories;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;

public interface PresetRepository {
	public Preset insert(Preset preset) throws InsertPersistenceException;
	public Preset update(Preset preset) throws UpdatePersistenceException;
	public Preset getById(int id) throws SelectPersistenceException;
	public Collection<Preset> getAll() throws SelectPersistenceException;
	public void removeById(int id) throws RemovePersistenceException;
	public void remove(Preset preset) throws RemovePersistenceException;
	/**
	 * Unlike the other operations, reloadRepository declares no checked exception and returns
	 * nothing.
	 */
	public void reloadRepository();
}
