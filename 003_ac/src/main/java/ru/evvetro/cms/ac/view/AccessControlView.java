/*
 * Builds the access-control view: three side-by-side panels for users, subjects and permissions,
 * wired together through a UsersController. For the admin session only, it also adds a checkbox
 * that turns the access-control service on or off. The panels are visible only while the service
 * is enabled. Their initial state comes from the service when the view is built, and later toggles
 * of the checkbox update both the service and the panels' visibility.
 */
package ru.evvetro.cms.ac.view;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ru.evvetro.cms.ac.Activator;
import ru.evvetro.cms.ac.ctrl.UsersController;
import ru.evvetro.cms.ac.dialog.ChangePwdDialog;
import ru.evvetro.cms.ac.service.impl.AccessControlServiceImpl;

public class AccessControlView extends ViewPart {

	private UsersComposite usersComposite;
	private SubjectsComposite subjectsComposite;
	private PermissionsComposite permissionsComposite;
	private UsersController usersController;

	@Override
	public void createPartControl(Composite parent) {
		// Three columns hold the users, subjects and permissions panels in one row; the admin
		// checkbox spans all three.
		GridLayout emptyGridLayout = new GridLayout(3, false);
		parent.setLayout(emptyGridLayout);

		final boolean flag = Activator.getAccessControlService().isEnabled();
		final Button enableAC;
		// only the admin account (user 1) may switch access control on or off
		if (Activator.getAccessControlService().getCurrentSession().isForUser(AccessControlServiceImpl.ADM_USER_ID)) {
			enableAC = new Button(parent, SWT.CHECK);
			enableAC.setSelection(flag);
			enableAC.setText("Enable access control system");
			enableAC.addSelectionListener(new SelectionListener() {

				// Runs only after createPartControl has returned, so usersController and the
				// panels used here are already assigned even though they are created further down.
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						Activator.getAccessControlService().enable(true);
						enable(true);
						// Turning the system on asks for a new admin password; if the dialog is
						// cancelled, the password is left as it was.
						ChangePwdDialog dialog = new ChangePwdDialog(enableAC.getShell(), "Change password", "Enter new password for admin account");
						int result = dialog.open();
						if (result == Window.OK) {
							usersController.changePassword(1, dialog.getPassValue());
						}
					} else {
						Activator.getAccessControlService().enable(false);
						enable(false);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			enableAC.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1));
		}

		usersComposite = new UsersComposite(parent, Activator.getUserService());
		usersComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true));

		subjectsComposite = new SubjectsComposite(parent, Activator.getDevicesRegistry(), Activator.getOperationService());
		subjectsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		permissionsComposite = new PermissionsComposite(parent, Activator.getOperationService(), Activator.getPermissionService(), Activator.getDevicesRegistry());
		permissionsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		permissionsComposite.setBackground(subjectsComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		usersController = new UsersController(Activator.getUserService(), usersComposite, subjectsComposite, permissionsComposite);

		// Must come after all three panels exist, since enable touches each of them; hides them
		// when access control is off.
		enable(flag);
	}

	private void enable(boolean flag) {
		usersComposite.setVisible(flag);
		subjectsComposite.setVisible(flag);
		permissionsComposite.setVisible(flag);
	}

	@Override
	public void setFocus() {
		usersComposite.setFocus();
	}

}
