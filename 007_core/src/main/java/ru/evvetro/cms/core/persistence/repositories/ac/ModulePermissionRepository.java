/*
 * Declares storage of module permissions through merge, removal of a given object and listing of
 * all, each able to throw PersistenceException.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface ModulePermissionRepository {
	public ModulePermission merge(ModulePermission modulePermission) throws PersistenceException;
	public void remove(ModulePermission modulePermission) throws PersistenceException;
	public Collection<ModulePermission> getAll() throws PersistenceException;
}
