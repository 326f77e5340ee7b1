/*
 * Logs users in, exposes the current session, and reads or sets whether access control is enabled.
 */
package ru.evvetro.cms.ac.service;

public interface AccessControlService {

	void authorize(String login, String password) throws CannotAuthorizeException;
	
	UserSession getCurrentSession();

	boolean isEnabled();

	void enable(boolean flag);

	void createGuestSession() throws CannotAuthorizeException;
}
