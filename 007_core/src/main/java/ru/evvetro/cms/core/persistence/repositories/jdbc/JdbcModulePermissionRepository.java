/*
 * Keeps module permissions, each a user id with module and operation strings, in the
 * MODULE_PERMISSION table and mirrors them in an in-memory cache. merge writes through a MERGE
 * keyed on all three values, so saving the same triple again targets the existing row instead of
 * adding another. When the statement returns no generated key, the id is taken from the cached row
 * with the same triple, which is why merge calls extract first. Deletes go by id, each write
 * commits before the cache changes, and SQL errors become the persistence exception for the
 * operation.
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
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ac.ModulePermissionRepository;

public class JdbcModulePermissionRepository implements ModulePermissionRepository {
	private static Logger logger = LoggerFactory.getLogger(JdbcModulePermissionRepository.class);
	/**
	 * The KEY clause makes user, module and operation the match columns: a row with the same three
	 * values is updated, otherwise a new row is inserted; parameters bind as 1 user, 2 module, 3
	 * operation.
	 */
	private static final String MERGE_MP = String.format("MERGE INTO %s (%s, %s, %s) KEY (%s, %s, %s) VALUES (?, ?, ?);",
			"MODULE_PERMISSION", "USER_ID", "MODULE_ID",
			"OPERATION_ID", "USER_ID", "MODULE_ID", "OPERATION_ID");
	private static final String DELETE_MP = String.format("DELETE FROM %s WHERE %s = ?;",
			"MODULE_PERMISSION", "ID");
	private static final String SELECT_ALL = String.format("SELECT * FROM %s;",
			"MODULE_PERMISSION");
	
	private final Connection connection;
	private final Cache<ModulePermission> cache;	
	
	public JdbcModulePermissionRepository(Connection connection) {
		this.connection = connection;
		cache = new Cache<ModulePermission>();
	}
	
	@Override
	public ModulePermission merge(ModulePermission permission) throws PersistenceException {
		// The cache must be loaded here because the fallback in findExisting searches only cached
		// entries.
		extract();
		try {
			PreparedStatement ps = connection.prepareStatement(MERGE_MP);
			ps.setInt(1, permission.getUserId());
			PreparedStatementHelper.setString(ps, 2, permission.getModuleId());
			PreparedStatementHelper.setString(ps, 3, permission.getOperationId());
			ps.execute();
			// A generated key is used as the id when the statement returns one.
			ResultSet resultSet = ps.getGeneratedKeys();
			if (resultSet.next()) {
				permission.setId(resultSet.getInt(1));
			} else {
				// With no key, the id is copied from the cached row for the same triple; for
				// example, merging (5, "m", "op") when a cached row (id 12, 5, "m", "op") exists
				// gives id 12, and if none exists the merge fails before commit.
				ModulePermission existing = findExisting(permission);
				if (existing == null) {
					throw new InsertPersistenceException("Cannot generate id ");
				}
				permission.setId(existing.getId());
			}
			ps.close();
			connection.commit();
			// The merged object is added after the commit whether its id came from a key or from
			// the cached row.
			cache.add(permission);
			if (logger.isTraceEnabled()) {
				logger.trace("Module permission was added. Id: {}", permission.getId());
			}
			return permission;
		} catch (SQLException e) {
			throw new InsertPersistenceException("Cannot insert module permission", e);
		}
	}

	@Override
	public void remove(ModulePermission permission) throws PersistenceException {
		try {
			PreparedStatement ps = connection.prepareStatement(DELETE_MP);
			ps.setInt(1, permission.getId());
			ps.execute();
			ps.close();
			connection.commit();
			if (logger.isTraceEnabled()) {
				logger.trace("Module permission was deleted. Id: {}", permission.getId());
			}
			cache.remove(permission.getId());
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete module premission", e);
		}
	}

	/**
	 * Matching uses int equality on the user id and Objects.equals on the strings, so two null
	 * module ids count as equal.
	 */
	private ModulePermission findExisting(ModulePermission permission) {
		for (ModulePermission perm : cache.getAll()) {
			if (perm.getUserId() == permission.getUserId() &&
				java.util.Objects.equals(perm.getModuleId(), permission.getModuleId()) &&
				java.util.Objects.equals(perm.getOperationId(), permission.getOperationId())) {
				return perm;
			}
		}
		// null here makes merge throw InsertPersistenceException.
		return null;
	}

	@Override
	public Collection<ModulePermission> getAll() throws PersistenceException {
		// The cache is loaded before the first read and returned as the result.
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
				// Columns are mapped by name into the four-argument constructor: id, user id,
				// module id, operation id.
				ModulePermission permission = new ModulePermission(
						result.getInt("ID"), result.getInt("USER_ID"),
						result.getString("MODULE_ID"), result.getString("OPERATION_ID")
						);
				cache.add(permission);
			}
			logger.trace("Module permissions were extracted and cached");
			statement.close();
		} catch (SQLException e) {
			throw new SelectPersistenceException("Cannot select module permissions", e);	
		}
	}

}
