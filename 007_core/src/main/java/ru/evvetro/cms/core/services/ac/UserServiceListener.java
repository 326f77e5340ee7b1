/*
 * Declares callbacks that receive the affected user when a user is added, edited or removed.
 */
package ru.evvetro.cms.core.services.ac;

import ru.evvetro.cms.core.data.persistence.ac.User;

public interface UserServiceListener {

    /**
     * When new user is registered
     */
    void notifyAdd(User u);

    void notifyEdit(User u);

    void notifyRemove(User u);
}
