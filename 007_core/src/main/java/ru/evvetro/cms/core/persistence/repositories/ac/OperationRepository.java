/*
 * Read-only source of access-control modules and of local and global operations; none of its
 * methods declares a checked exception.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;

public interface OperationRepository {
	public Collection<Module> getAllModules();
	public Collection<LocalOperation> getAllLocal();
	public Collection<GlobalOperation> getAllGlobal();
}
