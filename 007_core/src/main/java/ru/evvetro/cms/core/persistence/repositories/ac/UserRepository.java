/*
 * Declares user storage with insert and update that return a User, removal by object, listing, and
 * lookup by integer id; every call may throw PersistenceException.
 */
package ru.evvetro.cms.core.persistence.repositories.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;

public interface UserRepository {
	public User insert(User user) throws PersistenceException;
	public User update(User user) throws PersistenceException;
	public void remove(User user) throws PersistenceException;
	public Collection<User> getAll() throws PersistenceException;
	public User getById(int id) throws PersistenceException;
}
