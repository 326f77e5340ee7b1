/*
 * Shows, for one user and the selected module, device or channel, a column of checkboxes, one per
 * applicable operation, ticked where the permission service already holds a matching permission.
 * Each set*Selected call rebuilds the checkboxes and records userId, deviceId, channelId and mode.
 * A single shared PermissionsListener reads those fields when a box is toggled and adds or removes
 * permissions. Module and device toggles of local operations cascade down to device and channel
 * permissions using the device registry and the devices' channel lists. Boxes are disabled when
 * the shown user is the one logged into the current session, and a failed change reports an error
 * and reverts the box.
 */
package ru.evvetro.cms.ac.view;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ac.Activator;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.DevicePermission;
import ru.evvetro.cms.core.data.persistence.ac.GlobalOperation;
import ru.evvetro.cms.core.data.persistence.ac.GlobalPermission;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.data.persistence.ac.ModulePermission;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.user.UserPermissionServiceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.ac.OperationService;
import ru.evvetro.cms.core.services.ac.UserPermissionService;

public class PermissionsComposite extends Composite {

	private static enum PermissionMode {
		MODULE, DEVICE, CHANNEL
	}

	private final static Logger logger = LoggerFactory.getLogger(PermissionsComposite.class);

	private final OperationService operationService;
	private final UserPermissionService permissionService;
	private final DevicesRegistry devicesRegistry;
	/**
	 * One listener instance is attached to every checkbox; it tells operations apart by the object
	 * stored with setData.
	 */
	private final PermissionsListener listener;

	/**
	 * Set by the set*Selected methods and read later by the listener; deviceId and channelId keep
	 * their old values in modes that do not use them.
	 */
	private int userId;
	private int deviceId;
	private int channelId;
	private PermissionMode mode;

	public PermissionsComposite(Composite parent, OperationService operationService, UserPermissionService permissionService,
			DevicesRegistry devicesRegistry) {
		super(parent, SWT.NONE);
		this.operationService = operationService;
		this.permissionService = permissionService;
		this.devicesRegistry = devicesRegistry;

		// A vertical row layout without wrapping gives a single column, and fill makes every
		// checkbox as wide as the widest.
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		layout.wrap = false;
		this.setLayout(layout);

		listener = new PermissionsListener();
	}

	/**
	 * Detaches the shared listener before disposing each child, so the panel is refilled from
	 * scratch on each new selection.
	 */
	private void clearAll() {
		if (this.getChildren().length > 0) {
			for (Control c : this.getChildren()) {
				if (c instanceof Button) {
					((Button) c).removeSelectionListener(listener);
				}
				c.dispose();
			}
		}
	}

	private boolean isForCurrentUser(int userId) {
		return Activator.getAccessControlService().getCurrentSession().isForUser(userId);
	}

	public void setNothingSelected() {
		clearAll();
	}

	public void setModuleSelected(int userId, Module module) {
		clearAll();
		this.userId = userId;
		mode = PermissionMode.MODULE;

		// When the user shown is the one logged in, every box is created disabled, so a session
		// cannot change its own permissions from here.
		final boolean forCurrentUser = isForCurrentUser(this.userId);

		Button check;
		Collection<GlobalOperation> allGlobal = operationService.getAllGlobal();
		for (GlobalOperation glop : allGlobal) {
			// Only global operations belonging to the selected module are listed, matched by
			// module ID.
			if (glop.getModule().getModuleId().equals(module.getModuleId())) {
				check = new Button(this, SWT.CHECK);
				check.setText(glop.getOperationName());
				check.addSelectionListener(listener);
				check.setData(glop);
				if (forCurrentUser) {
					check.setEnabled(false);
				}
				// A non-null result means the permission exists; a read failure is only logged and
				// leaves the box unticked.
				try {
					GlobalPermission glPerm = permissionService.find(glop, userId);
					if (glPerm != null) {
						check.setSelection(true);
					}
				} catch (UserPermissionServiceException e) {
					logger.error("Unable to read global permissions", e);
				}
			}
		}
		Collection<LocalOperation> allLocal = operationService.getAllLocal();
		for (LocalOperation lop : allLocal) {
			// Local operations appear here only if they can be granted at module level; the device
			// and channel views filter on isOnDevice and isOnChannel instead.
			if (lop.getModule().getModuleId().equals(module.getModuleId()) && lop.isOnModule()) {
				check = new Button(this, SWT.CHECK);
				check.setText(lop.getOperationName());
				check.addSelectionListener(listener);
				check.setData(lop);
				if (forCurrentUser) {
					check.setEnabled(false);
				}
				try {
					ModulePermission mPerm = permissionService.find(lop, userId);
					if (mPerm != null) {
						check.setSelection(true);
					}
				} catch (UserPermissionServiceException e) {
					logger.error("Unable to read module permissions", e);
				}
			}
		}

		// Recomputes positions for the newly created checkboxes.
		layout();
	}

	public void setDeviceSelected(int userId, DeviceRegistryEntry entry) {
		clearAll();
		this.userId = userId;
		this.deviceId = entry.getId();
		mode = PermissionMode.DEVICE;

		final boolean forCurrentUser = isForCurrentUser(this.userId);

		Button check;
		Collection<LocalOperation> allLocal = operationService.getAllLocal();
		for (LocalOperation lop : allLocal) {
			if (lop.isOnDevice()) {
				check = new Button(this, SWT.CHECK);
				check.setText(lop.getOperationName());
				check.addSelectionListener(listener);
				check.setData(lop);
				if (forCurrentUser) {
					check.setEnabled(false);
				}
				try {
					DevicePermission find = permissionService.find(lop, userId, deviceId);
					if (find != null) {
						check.setSelection(true);
					}
				} catch (UserPermissionServiceException e) {
					logger.error("Unable to read device permissions", e);
				}
			}
		}

		layout();
	}

	/**
	 * channelId comes from the caller separately from the device entry; only CHANNEL mode later
	 * uses it.
	 */
	public void setChannelSelected(int userId, DeviceRegistryEntry entry, int channelId) {
		clearAll();
		this.userId = userId;
		this.deviceId = entry.getId();
		this.channelId = channelId;
		mode = PermissionMode.CHANNEL;

		final boolean forCurrentUser = isForCurrentUser(this.userId);

		Button check;
		Collection<LocalOperation> allLocal = operationService.getAllLocal();
		for (LocalOperation lop : allLocal) {
			if (lop.isOnChannel()) {
				check = new Button(this, SWT.CHECK);
				check.setText(lop.getOperationName());
				check.addSelectionListener(listener);
				check.setData(lop);
				if (forCurrentUser) {
					check.setEnabled(false);
				}
				try {
					ChannelPermission find = permissionService.find(lop, userId, deviceId, channelId);
					if (find != null) {
						check.setSelection(true);
					}
				} catch (UserPermissionServiceException e) {
					logger.error("Unable to read channels permissions", e);
				}
			}
		}

		layout();
	}

	@Override
	public void dispose() {
		// Removes listeners and disposes the checkboxes before the composite itself goes away.
		clearAll();
		super.dispose();
	}

	private final class PermissionsListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (!(e.widget instanceof Button)) {
				return;
			}
			// The selection after the click: true means grant, false means revoke.
			boolean set = ((Button) e.widget).getSelection();
			try {
				// Global operations are granted or revoked as a single GlobalPermission per user,
				// whatever the current mode.
				if (e.widget.getData() instanceof GlobalOperation) {
					GlobalOperation op = (GlobalOperation) e.widget.getData();
					if (e.widget instanceof Button) {
						if (set) {
							GlobalPermission perm = new GlobalPermission(op, userId);
							permissionService.add(perm);
						} else {
							GlobalPermission find = permissionService.find(op, userId);
							if (find != null) {
								permissionService.remove(find);
							}
						}
					}
				} else if (e.widget.getData() instanceof LocalOperation) {
					LocalOperation op = (LocalOperation) e.widget.getData();
					// The action depends on which kind of subject was last selected: module and
					// device levels cascade, while channel level touches only one permission.
					switch (mode) {
					case MODULE:
						if (set) {
							applyModulePermissionCascade(op, userId);
						} else {
							removeModulePermissionCascade(op, userId);
						}
						break;
					case DEVICE:
						if (set) {
							applyDevicePermissionCascade(op, userId, deviceId);
						} else {
							removeDevicePermissionCascade(op, userId, deviceId);
						}
						break;
					case CHANNEL:
						if (set) {
							// Channel level has no cascade: one permission for the selected device
							// and channel is added, or removed if it exists.
							ChannelPermission perm = new ChannelPermission(op, userId, deviceId, channelId);
							permissionService.add(perm);
						} else {
							ChannelPermission find = permissionService.find(op, userId, deviceId, channelId);
							if (find != null) {
								permissionService.remove(find);
							}
						}
						break;
					}
				}
			} catch (Exception ex) {
				logger.error("Error while issuing permission", ex);
				MessageBox dialog = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				dialog.setText("Error");
				dialog.setMessage(ex.getMessage());
				dialog.open();
				((Button) e.widget).setSelection(!set);
			}
		}

		/**
		 * Grants the operation at every level it supports: the module itself, each device in the
		 * registry, and each live and playback channel of each device. For example, an operation
		 * allowed on module and channel, with two devices each offering three live channels, adds
		 * one module permission and six channel permissions but no device permissions.
		 */
		private void applyModulePermissionCascade(LocalOperation operation, int userId) throws CanNotGetDeviceException,
				UserPermissionServiceException {
			if (operation.isOnModule()) {
				ModulePermission perm = new ModulePermission(operation, userId);
				permissionService.add(perm);
			}
			// devices
			Collection<DeviceRegistryEntry> devices = devicesRegistry.getAll();
			for (DeviceRegistryEntry entry : devices) {
				if (operation.isOnDevice()) {
					DevicePermission perm = new DevicePermission(operation, userId, entry.getId());
					permissionService.add(perm);
				}
				// channels
				if (operation.isOnChannel()) {
					// The device is fetched only when channel permissions are needed; a device may
					// provide live channels, playback channels, both or neither, and each kind is
					// granted separately.
					Device device = devicesRegistry.getDevice(entry);
					// live
					if (device instanceof LiveChannelsProvider) {
						LiveChannelsProvider provider = (LiveChannelsProvider) device;
						List<LiveChannel> liveChannels = SubjectsComposite.getLiveChannels(provider, true, getShell());
						for (LiveChannel ch : liveChannels) {
							ChannelPermission perm = new ChannelPermission(operation, userId, entry.getId(), ch.getId());
							permissionService.add(perm);
						}
					}
					// playback
					if (device instanceof PlaybackProvider) {
						PlaybackProvider provider = (PlaybackProvider) device;
						List<PlaybackChannel> playbackChannels = SubjectsComposite.getPlaybackChannels(provider, true, getShell());
						for (PlaybackChannel ch : playbackChannels) {
							ChannelPermission perm = new ChannelPermission(operation, userId, entry.getId(), ch.getId());
							permissionService.add(perm);
						}
					}
				}
			}
		}

		/**
		 * Revocation starts from the module-level permission: if none is found, nothing is removed
		 * at any level. Otherwise device and channel permissions are cleared in bulk by the module
		 * and operation IDs taken from that permission, channel ones device by device across the
		 * registry.
		 */
		private void removeModulePermissionCascade(LocalOperation operation, int userId) throws UserPermissionServiceException, CanNotGetDeviceException {
			ModulePermission find = permissionService.find(operation, userId);
			if (find != null) {
				if (operation.isOnModule()) {
					permissionService.remove(find);
				}
				if (operation.isOnDevice()) {
					permissionService.removeAllDevicePermissions(userId, find.getModuleId(), find.getOperationId());
				}
				if (operation.isOnChannel()) {
					Collection<DeviceRegistryEntry> devices = devicesRegistry.getAll();
					for (DeviceRegistryEntry entry : devices) {
						permissionService.removeAllChannelPermissions(userId, find.getModuleId(), find.getOperationId(), entry.getId());
					}
				}
			}
		}

		/**
		 * Works like the module cascade but for one device: when a device permission exists, it is
		 * removed and, for channel operations, all of that device's channel permissions for the
		 * same operation go too.
		 */
		private void removeDevicePermissionCascade(LocalOperation operation, int userId, int deviceId) throws UserPermissionServiceException {
			DevicePermission find = permissionService.find(operation, userId, deviceId);
			if (find != null) {
				if (operation.isOnDevice()) {
					permissionService.remove(find);
				}
				if (operation.isOnChannel()) {
					permissionService.removeAllChannelPermissions(userId, find.getModuleId(), find.getOperationId(), deviceId);
				}
			}
		}

		/**
		 * Adds the device permission if the operation supports devices, then, for channel
		 * operations, one channel permission per live and per playback channel of that device.
		 */
		private void applyDevicePermissionCascade(LocalOperation operation, int userId, int deviceId) throws CanNotGetDeviceException,
				UserPermissionServiceException {
			if (operation.isOnDevice()) {
				DevicePermission perm = new DevicePermission(operation, userId, deviceId);
				permissionService.add(perm);
			}
			// The entry is looked up by the stored ID because getDevice takes a registry entry
			// rather than an ID.
			DeviceRegistryEntry entry = devicesRegistry.getById(deviceId);
			// channels
			if (operation.isOnChannel()) {
				Device device = devicesRegistry.getDevice(entry);
				// live
				if (device instanceof LiveChannelsProvider) {
					LiveChannelsProvider provider = (LiveChannelsProvider) device;
					List<LiveChannel> liveChannels = SubjectsComposite.getLiveChannels(provider, true, getShell());
					for (LiveChannel ch : liveChannels) {
						ChannelPermission perm = new ChannelPermission(operation, userId, entry.getId(), ch.getId());
						permissionService.add(perm);
					}
				}
				// playback
				if (device instanceof PlaybackProvider) {
					PlaybackProvider provider = (PlaybackProvider) device;
					List<PlaybackChannel> playbackChannels = SubjectsComposite.getPlaybackChannels(provider, true, getShell());
					for (PlaybackChannel ch : playbackChannels) {
						ChannelPermission perm = new ChannelPermission(operation, userId, entry.getId(), ch.getId());
						permissionService.add(perm);
					}
				}
			}
		}
	}
}
