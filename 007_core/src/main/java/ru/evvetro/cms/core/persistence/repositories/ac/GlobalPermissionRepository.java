/*
 * Declares storage of global permissions with insert, remove and listing only; there is no update
 * operation. All calls may throw PersistenceException.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface GlobalPermissionRepository {
	public GlobalPermission insert(GlobalPermission globalPermission) throws PersistenceException;
	public void remove(GlobalPermission globalPermission) throws PersistenceException;
	public Collection<GlobalPermission> getAll() throws PersistenceException;
}
