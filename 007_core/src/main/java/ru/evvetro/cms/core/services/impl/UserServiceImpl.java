/*
 * Manages user accounts through a JDBC-backed repository and tells registered listeners about each
 * change. add, update and remove write to the repository first and notify listeners only after
 * that; if the repository throws, no listener is told and the PersistenceException comes back
 * inside a UserServiceException with a short message. Lookups by id or by login and password fetch
 * every user and scan them in memory.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.service.user.UserServiceException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.ac.UserRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcUserRepository;
import ru.evvetro.cms.core.services.ac.UserService;
import ru.evvetro.cms.core.services.ac.UserServiceListener;

public class UserServiceImpl implements UserService {

    private final UserRepository userRepository;
    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, judged by its
     * equals and hashCode, and listeners are notified in no fixed order.
     */
    private final Collection<UserServiceListener> listeners = new HashSet<>();

    public UserServiceImpl() throws ClassNotFoundException, SQLException {
        this.userRepository = new JdbcUserRepository(InternalDBConnectionProxy.getConnection());
    }

    @Override
    public void add(User user) throws UserServiceException {
        try {
            userRepository.insert(user);
            for (UserServiceListener listener : listeners) {
                listener.notifyAdd(user);
            }
        } catch (PersistenceException ex) {
            throw new UserServiceException("Cannot add new user", ex);
        }
    }

    @Override
    public void update(User user) throws UserServiceException {
        try {
            userRepository.update(user);
            for (UserServiceListener listener : listeners) {
                listener.notifyEdit(user);
            }
        } catch (PersistenceException ex) {
            throw new UserServiceException("Cannot update user", ex);
        }
    }

    @Override
    public void remove(User user) throws UserServiceException {
        try {
            userRepository.remove(user);
            for (UserServiceListener listener : listeners) {
                listener.notifyRemove(user);
            }
        } catch (PersistenceException ex) {
            throw new UserServiceException("Cannot delete user", ex);
        }
    }

    @Override
    public Collection<User> getAll() throws UserServiceException {
        try {
            return userRepository.getAll();
        } catch (PersistenceException ex) {
            throw new UserServiceException("Cannot get users", ex);
        }
    }

    @Override
    public User find(String login, String pass) throws UserServiceException {
        Collection<User> all = getAll();
        for (User u : all) {
            // Login and password must both equal the stored strings exactly, case included; the
            // first matching user is returned, otherwise null.
            if (u.getLogin().equals(login) && u.getPass().equals(pass)) {
                return u;
            }
        }
        return null;
    }

    @Override
    public User find(int id) throws UserServiceException {
        // Loads every user on each call and returns the first one with the given id, or null if
        // none has it.
        Collection<User> all = getAll();
        for (User u : all) {
            if (u.getId() == id) {
                return u;
            }
        }
        return null;
    }

    @Override
    public void addListener(UserServiceListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(UserServiceListener listener) {
        this.listeners.remove(listener);
    }

}
