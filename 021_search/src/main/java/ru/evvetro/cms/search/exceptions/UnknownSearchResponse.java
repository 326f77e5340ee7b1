/*
 * Exception type with no fields or constructors of its own.
 */
package ru.evvetro.cms.search.exceptions;

import ru.evvetro.cms.core.exceptions.CMSException;

public class UnknownSearchResponse extends CMSException {
    
	private static final long serialVersionUID = -913293647142763420L;

}
