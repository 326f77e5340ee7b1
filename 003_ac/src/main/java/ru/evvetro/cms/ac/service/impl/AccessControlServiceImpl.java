/*
 * Keeps a single current user session and builds it from a user record plus that user's
 * permissions. authorize looks the user up by login and password, and createGuestSession looks up
 * the user with id ADM_USER_ID. Both hand the result to createUserSession, which replaces the
 * session only after every permission list has loaded. The enabled flag lives in
 * configuration-scope preferences, reads false when unset, and can be changed only while the
 * current session belongs to user ADM_USER_ID.
 */
package ru.evvetro.cms.ac.service.impl;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.CannotAuthorizeException;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.service.user.UserPermissionServiceException;
import ru.evvetro.cms.core.exceptions.service.user.UserServiceException;
import ru.evvetro.cms.core.services.ac.UserPermissionService;
import ru.evvetro.cms.core.services.ac.UserService;

public class AccessControlServiceImpl implements AccessControlService {

	/**
	 * Null until authorize or createGuestSession succeeds; each success overwrites it.
	 */
	private UserSession userSession;
	private final UserService userService;
	private final UserPermissionService permissionService;
	
	/**
	 * User id that may toggle access control; also the user loaded for the guest session.
	 */
	public static final int ADM_USER_ID = 1;
	private static final String PREF_DOMAIN = "ru.evvetro.cms.ac";
	private static final String PREF_NODE = "active";
	private static final String PREF_KEY = "enabled";

	public AccessControlServiceImpl(UserService userService, UserPermissionService permissionService) {
		this.userService = userService;
		this.permissionService = permissionService;
	}

	@Override
	public void authorize(String login, String pass) throws CannotAuthorizeException {
		User user = null;
		// Persistence failures and unknown credentials both become CannotAuthorizeException, with
		// different messages, and in each case the previous session stays unchanged.
		try {
			user = userService.find(login, pass);
		} catch (UserServiceException e) {
			throw new CannotAuthorizeException("Unable to find user. Persistence exception occurred", e);
		}

		if (user == null) {
			throw new CannotAuthorizeException("Invalid login or password");
		}
		try {
			createUserSession(user);
		} catch (UserPermissionServiceException e) {
			throw new CannotAuthorizeException("Cannot create user session. Internal error", e);
		}
	}

	@Override
	public UserSession getCurrentSession() {
		return userSession;
	}

	/**
	 * Loads all permissions of each kind and keeps those whose user id equals the user's id; the
	 * HashSets drop entries that are equal under the permission classes' equals. An exception from
	 * any of the four loads leaves userSession as it was.
	 */
	private void createUserSession(User user) throws UserPermissionServiceException {
		Collection<GlobalPermission> globalPermissions = new HashSet<GlobalPermission>();
		for (GlobalPermission globalPermission : permissionService.getAllGlobalPermissions()) {
			if (globalPermission.getUserId() == user.getId()) {
				globalPermissions.add(globalPermission);
			}
		}
		Collection<ModulePermission> modulePermissions = new HashSet<ModulePermission>();
		for (ModulePermission modulePermission : permissionService.getAllModulePermissions()) {
			if (modulePermission.getUserId() == user.getId()) {
				modulePermissions.add(modulePermission);
			}
		}
		Collection<DevicePermission> devicePermissions = new HashSet<DevicePermission>();
		for (DevicePermission devicePermission : permissionService.getAllDevicePermissions()) {
			if (devicePermission.getUserId() == user.getId()) {
				devicePermissions.add(devicePermission);
			}
		}
		Collection<ChannelPermission> channelPermissions = new HashSet<ChannelPermission>();
		for (ChannelPermission channelPermission : permissionService.getAllChannelPermissions()) {
			if (channelPermission.getUserId() == user.getId()) {
				channelPermissions.add(channelPermission);
			}
		}

		userSession = new UserSessionImpl(user, globalPermissions, modulePermissions, devicePermissions, channelPermissions);
	}

	@Override
	public boolean isEnabled() {
		// A missing key yields the default false, so access control is off until enable(true) has
		// been stored.
		IEclipsePreferences prefs = new ConfigurationScope().getNode(PREF_DOMAIN);
        Preferences node = prefs.node(PREF_NODE);
		boolean enabled = node.getBoolean(PREF_KEY, false);
		return enabled;		
	}

	@Override
	public void enable(boolean flag) {
		// With no session nothing is written and no error is raised.
		if (getCurrentSession() == null) {
			return;
		}
		
		// A call made under any other user's session is silently ignored.
		if (getCurrentSession().isForUser(ADM_USER_ID)) {
			IEclipsePreferences prefs = new ConfigurationScope().getNode(PREF_DOMAIN);
	        Preferences node = prefs.node(PREF_NODE);	
			node.putBoolean(PREF_KEY, flag);
			try {
				// flush writes the change to the backing store; a failure there is rethrown
				// unchecked.
				prefs.flush();
			} catch (BackingStoreException e) {
				throw new RuntimeException(e);
			}
		}		
	}

	@Override
	public void createGuestSession() throws CannotAuthorizeException {
		User user = null;
		try {
			// Looks the user up by id only, with no password check.
			user = userService.find(ADM_USER_ID);
		} catch (UserServiceException e) {
			throw new CannotAuthorizeException("Unable to find user. Persistence exception occurred", e);
		}

		if (user == null) {
			throw new CannotAuthorizeException("No suitable user was found");
		}
		try {
			createUserSession(user);
		} catch (UserPermissionServiceException e) {
			throw new CannotAuthorizeException("Cannot create user session. Internal error", e);
		}		
	}
}
