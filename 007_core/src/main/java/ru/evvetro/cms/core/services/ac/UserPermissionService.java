/*
 * Manages user permissions at four scopes: global, module, device and channel. Each scope has its
 * own add, remove and list methods. The find overloads narrow the lookup as more ids are given.
 * Bulk removal clears device or channel permissions for one user and one vendor and model.
 */
package ru.evvetro.cms.core.services.ac;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.exceptions.service.user.UserPermissionServiceException;

public interface UserPermissionService {

    /**
     * The overload that runs is chosen by the static type of the argument, so each permission
     * scope goes to its own method.
     */
    void add(GlobalPermission up) throws UserPermissionServiceException;
    void add(ModulePermission up) throws UserPermissionServiceException;
    void add(DevicePermission up) throws UserPermissionServiceException;
    void add(ChannelPermission up) throws UserPermissionServiceException;

    void remove(GlobalPermission up) throws UserPermissionServiceException;
    void remove(ModulePermission up) throws UserPermissionServiceException;
    void remove(DevicePermission up) throws UserPermissionServiceException;
    void remove(ChannelPermission up) throws UserPermissionServiceException;

    Collection<GlobalPermission> getAllGlobalPermissions() throws UserPermissionServiceException;
    Collection<ModulePermission> getAllModulePermissions() throws UserPermissionServiceException;
    Collection<DevicePermission> getAllDevicePermissions() throws UserPermissionServiceException;
    Collection<ChannelPermission> getAllChannelPermissions() throws UserPermissionServiceException;

    /**
     * @param oper operation the permission is for
     * @param userId user the permission applies to
     */
    GlobalPermission find(GlobalOperation oper, int userId) throws UserPermissionServiceException;
    /**
     * A LocalOperation with only a user id resolves to a module-scope permission. Adding a device
     * id moves the lookup to device scope.
     */
    ModulePermission find(LocalOperation oper, int userId) throws UserPermissionServiceException;
    /**
     * Global operations have only a global-scope find. Device and channel lookups exist only for
     * local operations.
     */
    DevicePermission find(LocalOperation oper, int userId, int deviceId) throws UserPermissionServiceException;
    /**
     * Channel scope needs all three ids. For example, user 5, device 12 and channel 3 select one
     * channel permission.
     */
    ChannelPermission find(LocalOperation oper, int userId, int deviceId, int channelId) throws UserPermissionServiceException;

    /**
     * Admin makes changes to user to new-to-be user settings. These changes should remove
     * all unsupported device and channel operations
     */
    void removeAllDevicePermissions(int userId, String vendor, String model) throws UserPermissionServiceException;
    /**
     * Takes the same vendor and model filter as device removal, plus a channel number to narrow it
     * to one channel.
     */
    void removeAllChannelPermissions(int userId, String vendor, String model, int channelNumber) throws UserPermissionServiceException;
}
