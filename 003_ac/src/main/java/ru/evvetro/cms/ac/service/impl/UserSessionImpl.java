/*
 * Holds one user's id, stored password and four permission collections, and treats each stored
 * permission as a denial. Channel checks fall through to device checks, which fall through to
 * module checks, so a denial at a wider level also blocks every narrower one; global checks stand
 * alone. The collections are kept as passed in, without copying.
 */
package ru.evvetro.cms.ac.service.impl;

import java.util.Collection;

import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.data.persistence.ac.User;

public class UserSessionImpl implements UserSession {
	private final Collection<GlobalPermission> globalPermissions;
	private final Collection<ModulePermission> modulePermissions;
	private final Collection<DevicePermission> devicePermissions;
	private final Collection<ChannelPermission> channelPermissions;
	private final int userId;
	private final String password;

	public UserSessionImpl(User user, Collection<GlobalPermission> globalPermissions, Collection<ModulePermission> modulePermissions,
			Collection<DevicePermission> devicePermissions, Collection<ChannelPermission> channelPermissions) {
		userId = user.getId();
		this.globalPermissions = globalPermissions;
		this.modulePermissions = modulePermissions;
		this.devicePermissions = devicePermissions;
		this.channelPermissions = channelPermissions;
		this.password = user.getPass();
	}

	// A matching permission entry denies the operation.
	@Override
	public synchronized boolean isGlobalOperationAllowed(String operationId, String objectId) {
		// Both ids must match exactly for a denial; with no matching entry the operation is
		// allowed, including when the collection is empty.
		for (GlobalPermission perm : globalPermissions) {
			if (perm.getOperationId().equals(operationId) && perm.getObjectId().equals(objectId)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean isAllowedOnModule(String moduleId, String operationId) {
		for (ModulePermission perm : modulePermissions) {
			if (perm.getModuleId().equals(moduleId) && perm.getOperationId().equals(operationId)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean isAllowedOnDevice(String moduleId, String operationId, int deviceRegistryEntryId) {
		for (DevicePermission perm : devicePermissions) {
			if (perm.getModuleId().equals(moduleId) 
					&& perm.getOperationId().equals(operationId)
					&& perm.getDeviceId() == deviceRegistryEntryId) {
				return false;
			}
		}
		// No device-level denial was found, so the answer falls to the module-level check.
		return isAllowedOnModule(moduleId, operationId);
	}

	@Override
	public synchronized boolean isAllowedOnChannel(String moduleId, String operationId, int deviceRegistryEntryId, int channelId) {
		for (ChannelPermission perm : channelPermissions) {
			if (perm.getModuleId().equals(moduleId)
					&& perm.getOperationId().equals(operationId)
					&& perm.getDeviceId() == deviceRegistryEntryId
					&& perm.getChannelId() == channelId) {
				return false;
			}
		}
		// Example: with a device entry for module m, operation read and device 5 but no channel
		// entry, isAllowedOnChannel(m, read, 5, 2) reaches isAllowedOnDevice and returns false.
		return isAllowedOnDevice(moduleId, operationId, deviceRegistryEntryId);
	}

	@Override
	public boolean isForUser(int userId) {
		if (this.userId == userId) {
			return true;
		}
		return false;
	}

	@Override
	public boolean checkPassword(String password) {
		// Plain string equality against the stored password; a null argument throws
		// NullPointerException.
		return password.equals(this.password);
	}

}
