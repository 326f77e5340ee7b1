/*
 * Connects the user list and subject tree views to the user service and the permissions view. It
 * registers itself as listener on both views, turns add, change-password and remove requests into
 * UserService calls, and shows any service error in one shared error box. Each selection event
 * pairs the current user with the current module, device or channel and pushes that pair to the
 * permissions view.
 */
package ru.evvetro.cms.ac.ctrl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import ru.evvetro.cms.ac.Activator;
import ru.evvetro.cms.ac.view.PermissionsComposite;
import ru.evvetro.cms.ac.view.SubjectsComposite;
import ru.evvetro.cms.ac.view.SubjectsListener;
import ru.evvetro.cms.ac.view.UsersComposite;
import ru.evvetro.cms.ac.view.UsersListener;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.service.user.UserServiceException;
import ru.evvetro.cms.core.services.ac.UserService;

public class UsersController implements UsersListener, SubjectsListener {

	private final UserService userService;
	private final MessageBox errorDialog;
	private final UsersComposite usersComposite;
	private final SubjectsComposite subjectsComposite;
	private final PermissionsComposite permissionsComposite;
	
	public UsersController(UserService userService,
							UsersComposite usersComposite,
							SubjectsComposite subjectsComposite,
							PermissionsComposite permissionsComposite) {
		this.userService = userService;
		this.usersComposite = usersComposite;
		this.subjectsComposite = subjectsComposite;
		this.permissionsComposite = permissionsComposite;
		// One error box is built on the users view's shell and reused; every failure path sets a
		// new message before opening it.
		this.errorDialog = new MessageBox(usersComposite.getShell(), SWT.ICON_ERROR | SWT.OK);
		this.errorDialog.setText("Error");
		this.usersComposite.setListener(this);
		this.subjectsComposite.setListener(this);
	}
	
	private void createUser(String login, String pass, String desc) {
		User user = new User(0, login, pass, desc);
		try {
			userService.add(user);
		} catch (UserServiceException e) {
			errorDialog.setMessage(e.getMessage());
			errorDialog.open();
		}
	}
	
	private void changePwd(int userId, String newPwd) {
		User user = null;
		try {
			// If no user has this id, nothing is changed and no error is shown.
			user = userService.find(userId);
			if(user != null) {
				user.setPass(newPwd);
				userService.update(user);
			}
		} catch (UserServiceException e) {
			errorDialog.setMessage(e.getMessage());
			errorDialog.open();
		}
	}
	
	private void removeUser(int userId) {
		// Checked before any lookup, so the signed-in user's own account cannot be removed; this
		// needs the access control service to have been created in Activator.start.
		if(Activator.getAccessControlService().getCurrentSession().isForUser(userId)) {
			errorDialog.setMessage("You are currently logged in with this user. You cannot delete it");
			errorDialog.open();
			return;
		}
		User user = null;
		try {
			user = userService.find(userId);
			if(user != null) {
				userService.remove(user);
			}
		} catch (UserServiceException e) {
			errorDialog.setMessage(e.getMessage());
			errorDialog.open();
		}
	}
	
	@Override
	public void add(String login, String pass, String desc) {
		createUser(login, pass, desc);
	}

	@Override
	public void changePassword(int userId, String pass) {
		changePwd(userId, pass);
	}

	@Override
	public void remove(int userId) {
		removeUser(userId);
	}

	@Override
	public void selected(int userId) {
		// The userId argument is not used; the user is read again from the users view. Subjects
		// are tried in order module, device, channel, and if none is selected the permissions view
		// is left as it was.
		if(subjectsComposite.hasModuleSelection()) {
			permissionsComposite.setModuleSelected(usersComposite.getSelectedUser(), subjectsComposite.getSelectedModule());
		} else if(subjectsComposite.hasDeviceSelection()) {
			permissionsComposite.setDeviceSelected(usersComposite.getSelectedUser(), subjectsComposite.getSelectedDevice());
		} else if(subjectsComposite.hasChannelSelection()) {
			// The selected channel is a pair whose key is the device entry and whose value is the
			// channel id, the same two values channelSelected receives.
			permissionsComposite.setChannelSelected(usersComposite.getSelectedUser(), 
											subjectsComposite.getSelectedChannel().getKey(),
											subjectsComposite.getSelectedChannel().getValue());
		}
	}

	@Override
	public void moduleSelected(Module module) {
		if(usersComposite.hasSelection()) {
			permissionsComposite.setModuleSelected(usersComposite.getSelectedUser(), module);
		} else {
			// With no user selected, the users view is asked to pick one; a null id means none
			// could be picked, so the permissions view is cleared instead.
			Integer id = usersComposite.forceSelection();
			if(id == null) {
				permissionsComposite.setNothingSelected();
			} else {
				permissionsComposite.setModuleSelected(id, module);
			}
		}
	}

	@Override
	public void deviceSelected(DeviceRegistryEntry entry) {
		if(usersComposite.hasSelection()) {
			permissionsComposite.setDeviceSelected(usersComposite.getSelectedUser(), entry);
		} else {
			Integer id = usersComposite.forceSelection();
			if(id == null) {
				permissionsComposite.setNothingSelected();
			} else {
				permissionsComposite.setDeviceSelected(id, entry);
			}
		}
	}

	@Override
	public void channelSelected(DeviceRegistryEntry entry, int channelId) {
		if(usersComposite.hasSelection()) {
			permissionsComposite.setChannelSelected(usersComposite.getSelectedUser(), entry, channelId);
		} else {
			Integer id = usersComposite.forceSelection();
			if(id == null) {
				permissionsComposite.setNothingSelected();
			} else {
				permissionsComposite.setChannelSelected(id, entry, channelId);
			}
		}
	}

	@Override
	public void nothingSelected() {
		permissionsComposite.setNothingSelected();
	}

	@Override
	public String getPassword(int userId) {
		try {
			return userService.find(userId).getPass();
		} catch (UserServiceException e) {
			e.printStackTrace();
		}
		return null;
	}

}
