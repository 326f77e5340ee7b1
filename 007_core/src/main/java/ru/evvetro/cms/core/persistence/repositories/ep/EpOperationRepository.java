/*
 * Reads access-control operations once from the Eclipse extension registry and serves copies of
 * them. The constructor runs extract, which walks each configuration element of the access-control
 * extension point, maps its contributor to a Module through getModule, and fills three sets:
 * modules, global operations and local operations. Global operations come from hide-perspective or
 * hide-view children of global_operation elements; local operations come from attributes of
 * local_operation elements. After construction the sets are only read.
 */
package ru.evvetro.cms.core.persistence.repositories.ep;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.persistence.repositories.ac.OperationRepository;

public class EpOperationRepository implements OperationRepository {
	private static Logger logger = LoggerFactory.getLogger(EpOperationRepository.class); 
	
	private static final String EXT_POINT_ID = "ru.evvetro.cms.access.control";
	private static final String GLOBAL_OP_NAME = "global_operation";
	private static final String LOCAL_OP_NAME = "local_operation";
	private static final String HIDE_PERSPECTIVE_OPERATION_NAME = "Hide perspective";
	private static final String HIDE_VIEW_OPERATION_NAME = "Hide view";
	
	/**
	 * Child element names under global_operation, with the attribute each one carries naming the
	 * perspective or view to hide.
	 */
	private static class GlobalOps {
		private static final String HIDE_PERSPECTIVE_OPERATION = "hide_perspective_operation";
		private static final String HIDE_VIEW_OPERATION = "hide_view_operation";
		
		private static class Attrs {
			private static final String PERSPECTIVE_ID = "perspectiveId";
			private static final String VIEW_ID = "viewId";
		}
	}
	
	/**
	 * Attribute names read from a local_operation element; the field names match the attribute
	 * strings exactly.
	 */
	private static class LocalOperationAttrs {
		private static final String id = "id";
		private static final String name = "name";
		private static final String onModule = "onModule";
		private static final String onDevice = "onDevice";
		private static final String onChannel = "onChannel";
	}
	
	/**
	 * Set at the end of extract; a new instance starts false, so each constructor call extracts.
	 */
	private boolean isExtracted = false;
	private final Collection<Module> modules = new HashSet<>();
	private final Collection<LocalOperation> localOperations = new HashSet<>();
	private final Collection<GlobalOperation> globalOperations = new HashSet<>();
	
	public EpOperationRepository() {
		if(!isExtracted()) {
			extract();
		}
	}

	@Override
	public Collection<LocalOperation> getAllLocal() {
		// A new HashSet on each call, so callers can add or remove elements without changing the
		// repository's own set; the operation objects themselves are shared.
		return new HashSet<>(localOperations);
	}

	@Override
	public Collection<GlobalOperation> getAllGlobal() {
		return new HashSet<>(globalOperations);
	}

	@Override
	public Collection<Module> getAllModules() {
		return new HashSet<>(modules);
	}
	
	private synchronized boolean isExtracted() {
		return isExtracted;
	}
	
	private synchronized void extract() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] entries = registry.getConfigurationElementsFor(EXT_POINT_ID);
		logger.trace("Number of declared operations: {}", entries.length);
		for (IConfigurationElement e : entries) {
			// The module is resolved before the element name is checked, so a contributor whose
			// elements match neither kind still gets a Module in modules.
			Module module = this.getModule(e.getContributor());
			if(e.getName().equals(GLOBAL_OP_NAME)) {
				// Children with any other name are skipped without a log entry.
				for (IConfigurationElement ie : e.getChildren()) {
					if(ie.getName().equals(GlobalOps.HIDE_PERSPECTIVE_OPERATION)) {
						GlobalOperation operation = new GlobalOperation(
								module, GlobalOperation.HIDE_PERSPECTIVE_OP_ID, 
								HIDE_PERSPECTIVE_OPERATION_NAME, ie.getAttribute(GlobalOps.Attrs.PERSPECTIVE_ID));
						globalOperations .add(operation);
					}
					else if(ie.getName().equals(GlobalOps.HIDE_VIEW_OPERATION)) {
						GlobalOperation operation = new GlobalOperation(
								module, GlobalOperation.HIDE_VIEW_OP_ID, 
								HIDE_VIEW_OPERATION_NAME, ie.getAttribute(GlobalOps.Attrs.VIEW_ID));
						globalOperations .add(operation);
					}
				}
			}
			else if(e.getName().equals(LOCAL_OP_NAME)) {
				String id = e.getAttribute(LocalOperationAttrs.id);
				String name = e.getAttribute(LocalOperationAttrs.name);
				// Boolean.valueOf yields true only for the text true in any letter case; a missing
				// attribute (null) or any other value gives false.
				boolean onModule = Boolean.valueOf(e.getAttribute(LocalOperationAttrs.onModule));
				boolean onDevice = Boolean.valueOf(e.getAttribute(LocalOperationAttrs.onDevice));
				boolean onChannel = Boolean.valueOf(e.getAttribute(LocalOperationAttrs.onChannel));
				LocalOperation operation = new LocalOperation(module, id, name, onModule, onDevice, onChannel);
				localOperations.add(operation);
			}
		}
		isExtracted = true;
	}
	
	/**
	 * Returns the Module already in modules with this contributor name, found by linear search, or
	 * creates and stores one. Its display name is the bundle's Bundle-Name header when the bundle
	 * is found and has that header; otherwise a contributor whose bundle lacks the header gets a
	 * Module whose id and name are the same string.
	 */
	private Module getModule(IContributor contributor) {
	    String moduleId = contributor.getName();
	    for(Module m : modules) {
	        if(m.getModuleId().equals(moduleId)) {
	            return m;
	        }
	    }
	    String name = moduleId;
	    final Bundle bundle = Platform.getBundle(moduleId);
        if (bundle != null) {
            final Object bundleNameAttr = bundle.getHeaders().get(Constants.BUNDLE_NAME);
            if (bundleNameAttr != null) {
                name = (String) bundleNameAttr;
            }
        }
	    Module module = new Module(moduleId, name);
	    modules.add(module);
	    return module;
	}
}
