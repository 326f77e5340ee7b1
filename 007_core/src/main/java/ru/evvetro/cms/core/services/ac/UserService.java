/*
 * Declares user management: add, update, remove and list. It also signs a user in by login and
 * password, looks a user up by id, and registers listeners for changes.
 */
package ru.evvetro.cms.core.services.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.service.user.UserServiceException;

public interface UserService {
    void add(User u) throws UserServiceException;
    void update(User u) throws UserServiceException;
    void remove(User u) throws UserServiceException;

    Collection<User> getAll() throws UserServiceException;

    /**
     * Signs user in
     */
    User find(String login, String password) throws UserServiceException;
    /**
     * Looks a user up by numeric id and takes no credentials, unlike the login overload.
     */
    User find(int id) throws UserServiceException;


    /**
     * Listeners implement UserServiceListener, with one callback each for add, edit and remove.
     */
    void addListener(UserServiceListener l);
    void removeListener(UserServiceListener l);
}
