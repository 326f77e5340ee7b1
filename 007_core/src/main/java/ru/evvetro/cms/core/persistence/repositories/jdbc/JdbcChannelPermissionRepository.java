/*
 * Stores channel permissions, each a user, module, operation, device and channel, in the
 * CHANNEL_PERMISSION table over one shared JDBC connection, and mirrors that table in a Cache.
 * Three of the four public methods first call extract, which selects the whole table while the
 * cache is unloaded; later reads come from memory. Each write statement is committed explicitly
 * and only then applied to the cache, so the cache changes only after the database accepted the
 * change.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ac.ChannelPermissionRepository;

public class JdbcChannelPermissionRepository implements ChannelPermissionRepository {

	private static Logger logger = LoggerFactory.getLogger(JdbcChannelPermissionRepository.class);

	/**
	 * Upsert keyed on all five data columns. A row with the same user, module, operation, device
	 * and channel is matched instead of duplicated, so merging the same values twice leaves one
	 * row.
	 */
	private static final String MERGE_CP = String.format("MERGE INTO %s (%s, %s, %s, %s, %s) KEY (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?);",
					"CHANNEL_PERMISSION",
					"USER_ID",
					"MODULE_ID",
					"OPERATION_ID",
					"DEVICE_ID",
					"CHANNEL_ID",
					
					"USER_ID",
					"MODULE_ID",
					"OPERATION_ID",
					"DEVICE_ID",
					"CHANNEL_ID");

	private static final String DELETE_CP = String.format("DELETE FROM %s WHERE %s = ?;",
					"CHANNEL_PERMISSION",
					"ID");
	
	/**
	 * The channel column is not part of the condition, so all channels for one user, module,
	 * operation and device are deleted at once.
	 */
	private static final String DELETE_ALL_CP = String.format("DELETE FROM %s WHERE %s = ? AND %s = ? AND %s = ? AND %s = ?;",
					"CHANNEL_PERMISSION",
					"USER_ID",
					"MODULE_ID",
					"OPERATION_ID",
					"DEVICE_ID");
	
	private static final String SELECT_ALL = 
			String.format("SELECT * FROM %s;", "CHANNEL_PERMISSION");
	
	private final Connection connection;
	private final Cache<ChannelPermission> cache;

	public JdbcChannelPermissionRepository(Connection connection) {
		this.connection = connection;
		this.cache = new Cache<>();
	}

	@Override
	public ChannelPermission merge(ChannelPermission permission) throws PersistenceException {
		// Loading the cache first lets findExisting see rows already in the table when the merge
		// returns no generated key.
		extract();
		try {
			PreparedStatement ps = connection.prepareStatement(MERGE_CP, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, permission.getUserId());
			PreparedStatementHelper.setString(ps, 2, permission.getModuleId());
			PreparedStatementHelper.setString(ps, 3, permission.getOperationId());
			ps.setInt(4, permission.getDeviceId());
			ps.setInt(5, permission.getChannelId());
			ps.execute();

			ResultSet resultSet = ps.getGeneratedKeys();
			// A new row yields its generated id. When no key comes back, the id is taken from the
			// cached permission with the same five values, and an error is raised if there is
			// none.
			if (resultSet.next()) {
				permission.setId(resultSet.getInt(1));
			} else {
				ChannelPermission existing = findExisting(permission);
				if (existing == null) {
					throw new InsertPersistenceException("Cannot generate id ");
				}
				permission.setId(existing.getId());
			}

			ps.close();
			connection.commit();

			//update cache
			cache.add(permission);
			if(logger.isTraceEnabled()){
				logger.trace("Channel permission was added. Id: {}", permission.getId());
			}
			
			return permission;
		} catch (SQLException e) {
			throw new InsertPersistenceException("Cannot insert channel permission", e);
		}
	}

	@Override
	public void remove(ChannelPermission permission) throws PersistenceException {
		try {
			PreparedStatement ps = connection.prepareStatement(DELETE_CP);
			ps.setInt(1, permission.getId());
			ps.execute();
			ps.close();
			connection.commit();
			if(logger.isTraceEnabled()){
				logger.trace("Channel permission was deleted. Id: {}", permission.getId());
			}
			// No extract runs here. If the cache was never loaded, Cache.remove just returns
			// false, and the next extract reads the table without the deleted row.
			cache.remove(permission.getId());
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete channel permission", e);
		}		
	}

	@Override
	public void remove(int userId, String moduleId, String operationId, int deviceId) throws PersistenceException {
		extract();
		try {
			PreparedStatement ps = connection.prepareStatement(DELETE_ALL_CP);
			ps.setInt(1, userId);
			ps.setString(2, moduleId);
			ps.setString(3, operationId);
			ps.setInt(4, deviceId);
			ps.execute();
			ps.close();
			connection.commit();
			if(logger.isTraceEnabled()){
				logger.trace("Channels permissions were deleted. UserId: {}, moduleId: {}", userId, moduleId);
			}
			// getAll returns a copy, so matches are gathered from that snapshot and dropped in one
			// removeAll call. For example, deleting user 5's permissions for one module, operation
			// and device evicts the cached entries for every channel of that tuple.
			Collection<ChannelPermission> perms = new HashSet<>();
			for(ChannelPermission perm : cache.getAll()){
				if(perm.getUserId() == userId && 
					perm.getModuleId().equals(moduleId) && 
					perm.getOperationId().equals(operationId) && 
					perm.getDeviceId() == deviceId){
					perms.add(perm);
				}
			}
			if(!perms.isEmpty()){
				cache.removeAll(perms);
			}
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete channel permission", e);
		}	
	}

	/**
	 * Finds the cached permission whose five key fields are all equal, returning null when none
	 * match. Objects.equals lets null module or operation ids match each other.
	 */
	private ChannelPermission findExisting(ChannelPermission permission) {
		for (ChannelPermission perm : cache.getAll()) {
			if (perm.getUserId() == permission.getUserId() &&
				java.util.Objects.equals(perm.getModuleId(), permission.getModuleId()) &&
				java.util.Objects.equals(perm.getOperationId(), permission.getOperationId()) &&
				perm.getDeviceId() == permission.getDeviceId() &&
				perm.getChannelId() == permission.getChannelId()) {
				return perm;
			}
		}
		return null;
	}

	@Override
	public Collection<ChannelPermission> getAll() throws PersistenceException {
		extract();
		return cache.getAll();
	}
	
	/**
	 * Runs only while the cache is unloaded and adds every row as a ChannelPermission, after which
	 * the query is not repeated. An empty table adds nothing, so the cache stays unloaded and the
	 * query runs again on the next call.
	 */
	private void extract() throws SelectPersistenceException {
        if (cache.isExtracted()) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);

            while (result.next()) {
            	ChannelPermission permission = new ChannelPermission(
            			result.getInt("ID"),
            			result.getInt("USER_ID"),
            			result.getString("MODULE_ID"),
            			result.getString("OPERATION_ID"),
            			result.getInt("DEVICE_ID"),
            			result.getInt("CHANNEL_ID"));
            	cache.add(permission);
            }
            logger.trace("Channel permissions were extracted and cached");
            statement.close();
        } catch (SQLException e) {
            throw new SelectPersistenceException("Cannot select channel permissions", e);
        }
    }

	

	


	
}
