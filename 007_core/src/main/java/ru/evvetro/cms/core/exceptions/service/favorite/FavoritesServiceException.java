/*
 * A CMSException subtype that adds no state or behaviour of its own; each of its four constructors
 * forwards its message and cause arguments unchanged to the matching superclass constructor.
 */
package ru.evvetro.cms.core.exceptions.service.favorite;

import ru.evvetro.cms.core.exceptions.CMSException;

public class FavoritesServiceException extends CMSException {

	private static final long serialVersionUID = -1277672663330412213L;

	public FavoritesServiceException() {
		super();
	}

	public FavoritesServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public FavoritesServiceException(String message) {
		super(message);
	}

	public FavoritesServiceException(Throwable cause) {
		super(cause);
	}
}
