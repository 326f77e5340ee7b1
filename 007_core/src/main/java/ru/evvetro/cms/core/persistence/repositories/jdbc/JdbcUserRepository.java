/*
 * Stores users (login, password and description) in the USER table over one JDBC connection, with
 * an in-memory Cache of User objects answering reads. Reads, inserts and updates first call
 * extract, which fills the cache from a full table scan only while the cache reports it is not
 * extracted. Insert, update and remove each commit right after their statement. Insert then adds
 * the user to the cache and remove evicts it, while update makes no cache call.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ac.UserRepository;

public class JdbcUserRepository implements UserRepository {

    private static Logger logger = LoggerFactory.getLogger(JdbcUserRepository.class);

    /**
     * The SQL text is built once at class load from fixed table and column names. User values
     * never enter the format; they are bound as parameters.
     */
    private static final String INSERT_USER = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?);",
            "USER", "LOGIN", "PASS", "DESCRIPTION");
    private static final String UPDATE_USER = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?;",
            "USER", "LOGIN", "PASS", "DESCRIPTION", "ID");
    private static final String DELETE_USER = String.format("DELETE FROM %s WHERE %s = ?;",
            "USER", "ID");

    /**
     * extract reads the columns by name, so only ID, LOGIN, PASS and DESCRIPTION are used from the
     * result.
     */
    private static final String SELECT_ALL = String.format("SELECT * FROM %s;", "USER");

    private final Connection connection;
    private final Cache<User> cache;

    public JdbcUserRepository(Connection conn) {
        connection = conn;
        cache = new Cache<>();
    }

    @Override
    public User insert(User user) throws PersistenceException {
        // extract runs outside the try, so a load failure propagates as its own
        // SelectPersistenceException and is not wrapped as an insert error.
        extract();
        try {
            PreparedStatement ps = connection.prepareStatement(INSERT_USER);
            PreparedStatementHelper.setString(ps, 1, user.getLogin());
            PreparedStatementHelper.setString(ps, 2, user.getPass());
            PreparedStatementHelper.setString(ps, 3, user.getDescription());
            ps.execute();
            ResultSet resultSet = ps.getGeneratedKeys();
            // The commit and the cache add happen only when a key comes back. Without a key the
            // method throws before committing.
            if (resultSet.next()) {
                user.setId(resultSet.getInt(1));
                ps.close();
                connection.commit();
                cache.add(user);
                if (logger.isTraceEnabled()) {
                    logger.trace("User was added. Id: {}", user.getId());
                }
                return user;
            }
            else {
                throw new InsertPersistenceException("Cannot generate id ");
            }
        }
        catch (SQLException e) {
            throw new InsertPersistenceException("Cannot insert user", e);
        }
    }

    @Override
    public User update(User user) throws PersistenceException {
        extract();
        try {
            PreparedStatement ps = connection.prepareStatement(UPDATE_USER);
            PreparedStatementHelper.setString(ps, 1, user.getLogin());
            PreparedStatementHelper.setString(ps, 2, user.getPass());
            PreparedStatementHelper.setString(ps, 3, user.getDescription());
            // ID is the WHERE key. If no row has it, nothing changes and no error is raised.
            ps.setInt(4, user.getId());
            ps.execute();
            ps.close();
            connection.commit();
            if (logger.isTraceEnabled()) {
                logger.trace("User was updated. Id: {}", user.getId());
            }
            return user;
        }
        catch (SQLException e) {
            throw new UpdatePersistenceException("Cannot update user", e);
        }
    }

    @Override
    public void remove(User user) throws PersistenceException {
        // ID 1 is refused with an unchecked RuntimeException before any SQL runs, so it never
        // reaches the database or the cache.
        if (user.getId() == 1)
            throw new RuntimeException("Operation is not allowed");
        try {
            PreparedStatement ps = connection.prepareStatement(DELETE_USER);
            ps.setInt(1, user.getId());
            ps.execute();
            ps.close();
            connection.commit();
            if (logger.isTraceEnabled()) {
                logger.trace("User was deleted. Id: {}", user.getId());
            }
            // The user is evicted only after the commit succeeds. A failed delete leaves the cache
            // unchanged.
            cache.remove(user.getId());
        }
        catch (SQLException e) {
            throw new RemovePersistenceException("Cannot delete user", e);
        }
    }

    @Override
    public Collection<User> getAll() throws PersistenceException {
        extract();
        return cache.getAll();
    }

    @Override
    public User getById(int id) throws PersistenceException {
        extract();
        // Answered from the cache only, so the result for an unknown ID depends on Cache.get.
        return cache.get(id);
    }

    private void extract() throws SelectPersistenceException {
        // Loads only while the cache is not yet extracted. Each row becomes a User that is added
        // to the cache.
        if (cache.isExtracted()) return;
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);
            while (result.next()) {
                User user = new User(result.getInt("ID"),
                        result.getString("LOGIN"),
                        result.getString("PASS"),
                        result.getString("DESCRIPTION"));
                cache.add(user);
            }
            logger.trace("Users were extracted and cached");
            statement.close();
        }
        catch (SQLException e) {
            throw new SelectPersistenceException("Cannot select users", e);
        }
    }
}
