/*
 * Lists the access-control modules, the global operations and the local operations. Unlike the
 * other services, it declares no checked exceptions.
 */
package ru.evvetro.cms.core.services.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;

public interface OperationService {
    Collection<Module> getAllModules();

    Collection<GlobalOperation> getAllGlobal();

    Collection<LocalOperation> getAllLocal();
}
