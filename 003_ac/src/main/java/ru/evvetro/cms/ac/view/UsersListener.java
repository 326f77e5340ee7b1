/*
 * Actions UsersComposite delegates: add, password change and lookup, removal and selection by user
 * id.
 */
package ru.evvetro.cms.ac.view;

public interface UsersListener {
	
	void add(String login, String password, String description);
	void changePassword(int userId, String password);
	void remove(int userId);
	void selected(int userId);
	String getPassword(int userId);
	
}
