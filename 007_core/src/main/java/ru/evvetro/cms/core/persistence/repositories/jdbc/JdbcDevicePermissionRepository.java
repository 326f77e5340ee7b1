/*
 * Keeps per-device permissions in the DEVICE_PERMISSION table and mirrors them in an in-memory
 * Cache; each permission ties a user, module and operation to one device. extract() loads every
 * row into the cache once. merge(), remove(int, String, String) and getAll() call it first, while
 * remove(DevicePermission) does not. Each write is executed and committed before it is reflected
 * in the cache, so an SQLException leaves the cached copy untouched. merge() relies on the loaded
 * cache to recover the ID of a row that already existed.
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
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ac.DevicePermissionRepository;

public class JdbcDevicePermissionRepository implements DevicePermissionRepository {

    private static Logger logger = LoggerFactory.getLogger(JdbcDevicePermissionRepository.class);

    /**
     * Upserts on the four-column key of user, module, operation and device. Repeating the same
     * grant therefore updates the matching row instead of adding a second one.
     */
    private static final String MERGE_DP = String.format("MERGE INTO %s (%s, %s, %s, %s) KEY (%s, %s, %s, %s) VALUES (?, ?, ?, ?);",
            "DEVICE_PERMISSION", "USER_ID", "MODULE_ID", "OPERATION_ID", "DEVICE_ID", "USER_ID", "MODULE_ID", "OPERATION_ID", "DEVICE_ID");
    private static final String DELETE_DP = String.format("DELETE FROM %s WHERE %s = ?;", "DEVICE_PERMISSION", "ID");
    /**
     * Matches every device row for one user, module and operation, so a single call revokes that
     * whole group of device grants.
     */
    private static final String DELETE_ALL_DP = String.format("DELETE FROM %s WHERE %s = ? AND %s = ? AND %s = ?;", "DEVICE_PERMISSION", "USER_ID", "MODULE_ID", "OPERATION_ID");
    private static final String SELECT_ALL = String.format("SELECT * FROM %s;", "DEVICE_PERMISSION");

    private final Connection connection;
    private final Cache<DevicePermission> cache;

    public JdbcDevicePermissionRepository(Connection connection) {
        this.connection = connection;
        this.cache = new Cache<>();
    }

    @Override
    public DevicePermission merge(DevicePermission permission) throws PersistenceException {
        // Must run before the merge because findExisting() searches only the cache, and the cache
        // has to hold the stored rows when no key comes back.
        extract();

        try {
            PreparedStatement ps = connection.prepareStatement(MERGE_DP);
            ps.setInt(1, permission.getUserId());
            PreparedStatementHelper.setString(ps, 2, permission.getModuleId());
            PreparedStatementHelper.setString(ps, 3, permission.getOperationId());
            ps.setInt(4, permission.getDeviceId());

            ps.execute();
            ResultSet resultSet = ps.getGeneratedKeys();
            // When the driver returns a key, that key becomes the ID. Otherwise the ID comes from
            // the cached row with the same four fields. Example: user 5, module m, operation o and
            // device 7 are already stored with ID 12; no key is returned, findExisting finds that
            // row, and the permission gets ID 12.
            if (resultSet.next()) {
                permission.setId(resultSet.getInt(1));
            } else {
                DevicePermission existing = findExisting(permission);
                // With no matching cached row the ID cannot be known, so the merge fails. This
                // exception is not an SQLException and is thrown before commit.
                if (existing == null) {
                    throw new InsertPersistenceException("Cannot generate id ");
                }
                permission.setId(existing.getId());
            }

            ps.close();
            connection.commit();

            this.cache.add(permission);
            if (logger.isTraceEnabled()) {
                logger.trace("Device permission was added. Id: {}", permission.getId());
            }
        } catch (SQLException e) {
            throw new InsertPersistenceException("Cannot insert device permission", e);
        }
        return permission;
    }

    @Override
    public void remove(DevicePermission permission) throws PersistenceException {

        try {
            PreparedStatement ps = connection.prepareStatement(DELETE_DP);
            ps.setInt(1, permission.getId());
            ps.execute();
            ps.close();
            connection.commit();

            if (logger.isTraceEnabled()) {
                logger.trace("Device permission was deleted. Id: {}", permission.getId());
            }
            // The cached entry is dropped by the same ID only after the delete has been committed.
            this.cache.remove(permission.getId());

        } catch (SQLException e) {
            throw new RemovePersistenceException("Cannot delete device permission", e);
        }
    }

    @Override
    public void remove(int userId, String moduleId, String operationId) throws PersistenceException {
        extract();

        try {
            PreparedStatement ps = connection.prepareStatement(DELETE_ALL_DP);
            ps.setInt(1, userId);
            ps.setString(2, moduleId);
            ps.setString(3, operationId);

            ps.execute();
            ps.close();
            connection.commit();

            if (logger.isTraceEnabled()) {
                logger.trace("All devices permissions was deleted. UserId: {}, moduleId: {}", userId, moduleId);
            }

            // Matching entries are first gathered into a separate set and removed afterwards, so
            // the cache is not changed while its getAll() collection is being iterated. The same
            // three-field filter as the DELETE keeps the cache and the table in step.
            Collection<DevicePermission> perms = new HashSet<>();
            for (DevicePermission perm: this.cache.getAll()) {
                if (perm.getUserId() == userId && perm.getModuleId().equals(moduleId) && perm.getOperationId().equals(operationId)) {
                    perms.add(perm);
                }
            }

            if (!perms.isEmpty()) {
                this.cache.removeAll(perms);
            }
        } catch (SQLException e) {
            throw new RemovePersistenceException("Cannot delete device permission", e);
        }
    }

    /**
     * Does a linear search of the cache for a permission equal on user, module, operation and
     * device, and returns null when nothing matches. Objects.equals lets a null module or
     * operation ID match another null.
     */
    private DevicePermission findExisting(DevicePermission permission) {
        for (DevicePermission perm : this.cache.getAll()) {
            if (perm.getUserId() == permission.getUserId() &&
                java.util.Objects.equals(perm.getModuleId(), permission.getModuleId()) &&
                java.util.Objects.equals(perm.getOperationId(), permission.getOperationId()) &&
                perm.getDeviceId() == permission.getDeviceId()) {
                return perm;
            }
        }
        return null;
    }

    @Override
    public Collection<DevicePermission> getAll() throws PersistenceException {
        extract();
        return this.cache.getAll();
    }

    private void extract() throws SelectPersistenceException {
        // Skips the full-table query when the cache already reports itself extracted.
        if (this.cache.isExtracted()) {
            return;
        }

        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);
            while (result.next()) {
                DevicePermission permission = new DevicePermission(
                        result.getInt("ID"),
                        result.getInt("USER_ID"),
                        result.getString("MODULE_ID"),
                        result.getString("OPERATION_ID"),
                        result.getInt("DEVICE_ID"));
                cache.add(permission);
            }

            logger.trace("Device permissions were extracted and cached");
            statement.close();

        } catch (SQLException e) {
            throw new SelectPersistenceException("Cannot select device permissions", e);
        }
    }


}
