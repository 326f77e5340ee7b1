/*
 * Stores, deletes and looks up user permissions at four scopes (global, module, device and
 * channel), each through its own JDBC-backed repository. Every add, remove and getAll call goes
 * straight to the matching repository, and any PersistenceException it throws comes back wrapped
 * in a UserPermissionServiceException. The find methods load the full list for one scope through
 * the getAll methods and scan it in memory for the first entry whose user and ids match the
 * operation. The removeAll methods pass a user, module and operation id, plus a device id for
 * channels, to a repository's bulk remove.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.service.user.UserPermissionServiceException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.ac.ChannelPermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.ac.DevicePermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.ac.GlobalPermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.ac.ModulePermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcChannelPermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicePermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcGlobalPermissionRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcModulePermissionRepository;
import ru.evvetro.cms.core.services.ac.UserPermissionService;

public class UserPermissionServiceImpl implements UserPermissionService {

    /**
     * There is one repository per permission scope; all four are set once in the constructor and
     * never replaced.
     */
    private final GlobalPermissionRepository globalPermissionRepository;
    private final ModulePermissionRepository modulePermissionRepository;
    private final DevicePermissionRepository devicePermissionRepository;
    private final ChannelPermissionRepository channelPermissionRepository;

    /**
     * Each repository gets its connection from its own call to
     * InternalDBConnectionProxy.getConnection; a ClassNotFoundException or SQLException from any
     * of those calls aborts construction, so no partly built service is returned.
     */
    public UserPermissionServiceImpl() throws ClassNotFoundException, SQLException {
        this.globalPermissionRepository = new JdbcGlobalPermissionRepository(InternalDBConnectionProxy.getConnection());
        this.modulePermissionRepository = new JdbcModulePermissionRepository(InternalDBConnectionProxy.getConnection());
        this.devicePermissionRepository = new JdbcDevicePermissionRepository(InternalDBConnectionProxy.getConnection());
        this.channelPermissionRepository = new JdbcChannelPermissionRepository(InternalDBConnectionProxy.getConnection());
    }

    @Override
    public void add(GlobalPermission permission) throws UserPermissionServiceException {
        try {
            // Global permissions are written with insert, whereas the module, device and channel
            // overloads below use the repository's merge.
            globalPermissionRepository.insert(permission);
        } catch (PersistenceException ex) {
            // The PersistenceException becomes the cause of the service exception, and every
            // repository call in this class is wrapped the same way; other runtime exceptions pass
            // through unchanged.
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void add(ModulePermission permission) throws UserPermissionServiceException {
        try {
            modulePermissionRepository.merge(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void add(DevicePermission permission) throws UserPermissionServiceException {
        try {
            devicePermissionRepository.merge(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void add(ChannelPermission permission) throws UserPermissionServiceException {
        try {
            channelPermissionRepository.merge(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void remove(GlobalPermission permission) throws UserPermissionServiceException {
        try {
            globalPermissionRepository.remove(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void remove(ModulePermission permission) throws UserPermissionServiceException {
        try {
            modulePermissionRepository.remove(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void remove(DevicePermission permission) throws UserPermissionServiceException {
        try {
            devicePermissionRepository.remove(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void remove(ChannelPermission permission) throws UserPermissionServiceException {
        try {
            channelPermissionRepository.remove(permission);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public Collection<GlobalPermission> getAllGlobalPermissions() throws UserPermissionServiceException {
        try {
            // Returns whatever collection the repository yields; the find methods below build on
            // these getAll methods, so a storage failure during a lookup also surfaces as
            // UserPermissionServiceException.
            return globalPermissionRepository.getAll();
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public Collection<ModulePermission> getAllModulePermissions() throws UserPermissionServiceException {
        try {
            return modulePermissionRepository.getAll();
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public Collection<DevicePermission> getAllDevicePermissions() throws UserPermissionServiceException {
        try {
            return devicePermissionRepository.getAll();
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public Collection<ChannelPermission> getAllChannelPermissions() throws UserPermissionServiceException {
        try {
            return channelPermissionRepository.getAll();
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public GlobalPermission find(GlobalOperation operation, int userId) throws UserPermissionServiceException {
        // The whole global list is fetched on every lookup and scanned linearly; the first
        // matching entry wins, and null means the user holds no such permission.
        Collection<GlobalPermission> allGlobalPermissions = getAllGlobalPermissions();
        for (GlobalPermission permission : allGlobalPermissions) {
            if (permission.getUserId() == userId) {
                // A global permission must match the operation's module id, operation id and
                // object id; all three are compared with equals, so they match by value rather
                // than by identity.
                if (permission.getModuleId().equals(operation.getModule().getModuleId()) && permission.getOperationId().equals(operation.getOperationId()) && permission.getObjectId().equals(operation.getObjectId())) {
                    return permission;
                }
            }
        }
        return null;
    }

    @Override
    public ModulePermission find(LocalOperation operation, int userId) throws UserPermissionServiceException {
        // An operation that does not apply at module scope returns null at once, before any
        // repository read.
        if (!operation.isOnModule()) {
            return null;
        }
        Collection<ModulePermission> allModulePermissions = getAllModulePermissions();
        for (ModulePermission perm : allModulePermissions) {
            if (perm.getUserId() == userId) {
                // Module scope matches only on user, module id and operation id; no object, device
                // or channel id takes part at this level.
                if (perm.getModuleId().equals(operation.getModule().getModuleId()) && perm.getOperationId().equals(operation.getOperationId())) {
                    return perm;
                }
            }
        }
        return null;
    }

    @Override
    public DevicePermission find(LocalOperation operation, int userId, int deviceId) throws UserPermissionServiceException {
        if (!operation.isOnDevice()) {
            return null;
        }
        Collection<DevicePermission> allDevicePermissions = getAllDevicePermissions();
        for (DevicePermission perm : allDevicePermissions) {
            if (perm.getUserId() == userId) {
                // Device scope adds the device id, an int compared with ==. For example, user 5
                // asking for operation view of module m on device 3 matches only an entry holding
                // all four of those values.
                if (perm.getModuleId().equals(operation.getModule().getModuleId()) && perm.getOperationId().equals(operation.getOperationId()) && perm.getDeviceId() == deviceId) {
                    return perm;
                }
            }
        }
        return null;
    }

    @Override
    public ChannelPermission find(LocalOperation operation, int userId, int deviceId, int channelId) throws UserPermissionServiceException {
        if (!operation.isOnChannel()) {
            return null;
        }
        Collection<ChannelPermission> allChannelPermissions = getAllChannelPermissions();
        for (ChannelPermission perm : allChannelPermissions) {
            if (perm.getUserId() == userId) {
                // Channel scope needs user, module, operation, device and channel ids all equal.
                // As in the other local find overloads, an operation whose isOnChannel is false
                // yields null without reading the repository.
                if (perm.getModuleId().equals(operation.getModule().getModuleId()) && perm.getOperationId().equals(operation.getOperationId()) && perm.getDeviceId() == deviceId && perm.getChannelId() == channelId) {
                    return perm;
                }
            }
        }
        return null;
    }

    @Override
    public void removeAllDevicePermissions(int userId, String moduleId, String operationId) throws UserPermissionServiceException {
        try {
            // Bulk removal keyed by user, module and operation id, with no device id given; which
            // rows go is decided by the repository.
            devicePermissionRepository.remove(userId, moduleId, operationId);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

    @Override
    public void removeAllChannelPermissions(int userId, String moduleId, String operationId, int deviceId) throws UserPermissionServiceException {
        try {
            // Like removeAllDevicePermissions, except that the device id is also handed to the
            // repository's remove.
            channelPermissionRepository.remove(userId, moduleId, operationId, deviceId);
        } catch (PersistenceException ex) {
            throw new UserPermissionServiceException(ex);
        }
    }

}
