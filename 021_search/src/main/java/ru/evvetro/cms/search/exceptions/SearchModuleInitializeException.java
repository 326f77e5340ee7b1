/*
 * Thrown by a search module's initialize methods when the module cannot be set up; it only wraps
 * the cause.
 */
package ru.evvetro.cms.search.exceptions;

import ru.evvetro.cms.core.exceptions.CMSException;

public class SearchModuleInitializeException extends CMSException {

	private static final long serialVersionUID = -6208788532990502716L;

	public SearchModuleInitializeException(Throwable cause) {
    	
    	super(cause);
    
    }; // SearchModuleInitializeException()
}
