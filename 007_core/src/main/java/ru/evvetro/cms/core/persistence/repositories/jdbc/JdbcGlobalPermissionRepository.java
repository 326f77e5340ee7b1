/*
 * Stores global permissions, each a user id plus module, operation and object strings, in the
 * GLOBAL_PERMISSION table and caches them in memory. insert and getAll call extract first, which
 * fills the cache from a full table select; remove deletes by id without loading anything. Each
 * write commits explicitly on the shared connection before the cache is changed, and SQL errors
 * are rethrown as the matching persistence exception.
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
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ac.GlobalPermissionRepository;

public class JdbcGlobalPermissionRepository implements GlobalPermissionRepository {
	private static Logger logger = LoggerFactory.getLogger(JdbcGlobalPermissionRepository.class);	
	
	/**
	 * Parameters bind in this order: 1 user id, 2 module id, 3 operation id, 4 object id.
	 */
	private static final String INSERT_GP = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?);",
			"GLOBAL_PERMISSION", "USER_ID", "MODULE_ID",
			"OPERATION_ID", "OBJECT_ID");
	private static final String DELETE_GP = String.format("DELETE FROM %s WHERE %s = ?;",
			"GLOBAL_PERMISSION", "ID");
	private static final String SELECT_ALL = String.format("SELECT * FROM %s;",
			"GLOBAL_PERMISSION");
	
	private final Connection connection;
	/**
	 * This is a per-instance copy of the table rows; remove evicts entries from it by id.
	 */
	private final Cache<GlobalPermission> cache;	
	
	public JdbcGlobalPermissionRepository(Connection connection) {
		this.connection = connection;
		cache = new Cache<GlobalPermission>();
	}

	@Override
	public GlobalPermission insert(GlobalPermission permission) throws PersistenceException {
		// Loading first makes sure the existing rows are cached before the new permission is
		// added.
		extract();
		try {
			PreparedStatement ps = connection.prepareStatement(INSERT_GP);
			ps.setInt(1, permission.getUserId());
			// The three string columns are bound through the shared helper rather than directly on
			// the statement.
			PreparedStatementHelper.setString(ps, 2, permission.getModuleId());
			PreparedStatementHelper.setString(ps, 3, permission.getOperationId());
			PreparedStatementHelper.setString(ps, 4, permission.getObjectId());
			ps.execute();
			// The id comes from the generated key; without one, the exception is thrown before
			// commit and the cache is untouched.
			ResultSet resultSet = ps.getGeneratedKeys();
			if (resultSet.next()) {
				permission.setId(resultSet.getInt(1));
			} else {
				throw new InsertPersistenceException("Cannot generate id ");
			}
			ps.close();
			connection.commit();
			// Caching only after the commit keeps a failed write out of the cache.
			cache.add(permission);
			if (logger.isTraceEnabled()) {
				logger.trace("Global permission was added. Id: {}", permission.getId());
			}
			return permission;
		} catch (SQLException e) {
			throw new InsertPersistenceException("Cannot insert global permission", e);
		}
	}

	@Override
	public void remove(GlobalPermission permission) throws PersistenceException {
		try {
			PreparedStatement ps = connection.prepareStatement(DELETE_GP);
			// Deletion goes by id alone, so the other fields of the passed object are ignored.
			ps.setInt(1, permission.getId());
			ps.execute();
			ps.close();
			connection.commit();
			if (logger.isTraceEnabled()) {
				logger.trace("Module permission was deleted. Id: {}", permission.getId());
			}
			// The entry is evicted only after the delete commits; if the commit throws, the cached
			// entry stays.
			cache.remove(permission.getId());
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete global premission", e);
		}
	}

	@Override
	public Collection<GlobalPermission> getAll() throws PersistenceException {
		extract();
		return cache.getAll();
	}
	
	// Loads all rows into the cache once; later calls are served from the cache
	private void extract() throws SelectPersistenceException {
		if (cache.isExtracted()) {
			return;
		}
		try {
			Statement statement = connection.createStatement();
			ResultSet result = statement.executeQuery(SELECT_ALL);
			while (result.next()) {
				// Columns are read by name, so the column order of the SELECT * does not matter.
				GlobalPermission permission = new GlobalPermission(
						result.getInt("ID"), result.getInt("USER_ID"),
						result.getString("MODULE_ID"), result.getString("OPERATION_ID"),
						result.getString("OBJECT_ID")
						);
				cache.add(permission);
			}
			logger.trace("Global permissions were extracted and cached");
			statement.close();
		} catch (SQLException e) {
			throw new SelectPersistenceException("Cannot select global permissions", e);	
		}
	}

}
