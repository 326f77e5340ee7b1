/*
 * Read-only access-control service that forwards requests for modules, global operations and local
 * operations to one EpOperationRepository. It adds no filtering or exception handling of its own.
 */
package ru.evvetro.cms.core.services.impl;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.persistence.repositories.ac.OperationRepository;
import ru.evvetro.cms.core.persistence.repositories.ep.EpOperationRepository;
import ru.evvetro.cms.core.services.ac.OperationService;

public class OperationServiceImpl implements OperationService {
	/**
	 * Created with each service instance; every getter returns the repository's collection as it
	 * comes.
	 */
	private final OperationRepository operationRepository = new EpOperationRepository();

	@Override
	public Collection<Module> getAllModules() {
		return operationRepository.getAllModules();
	}

	@Override
	public Collection<GlobalOperation> getAllGlobal() {
		return operationRepository.getAllGlobal();
	}

	@Override
	public Collection<LocalOperation> getAllLocal() {
		return operationRepository.getAllLocal();
	}
}
