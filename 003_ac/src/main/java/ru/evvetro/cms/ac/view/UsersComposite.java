/*
 * Shows the users from a UserService in an SWT table with id, login and description columns, above
 * a row of buttons whose presence depends on the current access-control session. Each row's data
 * holds the user id, and every handler reads the id back from there. Selection, add,
 * password-change and remove requests go to a UsersListener set through setListener. The composite
 * also registers itself with the service, so add and remove notifications update the rows. It
 * unregisters when disposed.
 */
package ru.evvetro.cms.ac.view;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ac.Activator;
import ru.evvetro.cms.ac.dialog.AddUserDialog;
import ru.evvetro.cms.ac.dialog.ChangePwdDialog;
import ru.evvetro.cms.ac.service.impl.AccessControlServiceImpl;
import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.exceptions.service.user.UserServiceException;
import ru.evvetro.cms.core.services.ac.UserService;
import ru.evvetro.cms.core.services.ac.UserServiceListener;

public class UsersComposite extends Composite implements UserServiceListener {
	
	private final static Logger logger = LoggerFactory.getLogger(UsersComposite.class);
	private final UserService userService;
	/**
	 * Column titles; their order must match the text indices written in addTableItem (0 id, 1
	 * login, 2 description).
	 */
	private final static String[] header = new String[] {"id", "login", "description"};
	private final Table usersTable;
	private Button changePwd;
	private UsersListener listener;
	/**
	 * One permission key both shows the Add button and lets a session change passwords of users
	 * other than its own.
	 */
	private static String ADDUSER_CHANGEPWD_OP = "ru.evvetro.cms.ac.add.user";
	
	public UsersComposite(Composite parent, UserService userService) {
		super(parent, SWT.NONE);
		this.userService = userService;
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		//Menu bar
		Composite menuBar = createMenuBar(this);
		// Aligned to the end without filling, so the button row keeps its computed width at the
		// right.
		menuBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		//Users table and table items
		usersTable = createUsersTable(this);
		usersTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		usersTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listener != null) {
					// The item data is the Integer id stored by addTableItem, unboxed here.
					listener.selected((int)e.item.getData());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
		//Auto resize last table column
		usersTable.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Table table = (Table)e.widget;
				int columnsWidth = 0;
				for (int i = 0; i < table.getColumnCount() - 1; i++) {
					columnsWidth += table.getColumn(i).getWidth();
				}
				TableColumn lastColumn = table.getColumn(table.getColumnCount() - 1);
				lastColumn.pack();
				Rectangle area = table.getClientArea();
				Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		        int width = area.width - 2 * table.getBorderWidth();
		        // A vertical scrollbar is expected when the preferred height exceeds the visible
		        // height plus header, so its width is taken from the space available.
		        if (preferredSize.y > area.height + table.getHeaderHeight()) {
		            Point vBarSize = table.getVerticalBar().getSize();
		            width -= vBarSize.x;
		        }
		        // Only grows the column; if its packed width already exceeds the space, it is left
		        // as packed.
		        if (lastColumn.getWidth() < width - columnsWidth) {
		        	lastColumn.setWidth(width - columnsWidth);
		        }
			}
		});
		this.userService.addListener(this);
		// Unregisters from the service when the widget is disposed, so the service stops notifying
		// a dead table.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				UsersComposite.this.userService.removeListener(UsersComposite.this);
			}
		});
	}
	
	//Menu bar widget
	private Composite createMenuBar(Composite parent) {
		Composite menuBar = new Composite(parent, SWT.NONE);
		// Counts the buttons actually created so the grid gets one column per button and stays a
		// single row.
		int buttons = 0;

		//Add button
		if (Activator.getAccessControlService().getCurrentSession().isAllowedOnModule(
				Activator.PLUGIN_ID, ADDUSER_CHANGEPWD_OP) ) {
			Button addUser = new Button(menuBar, SWT.PUSH);
			addUser.setText("Add");
			addUser.setLayoutData(new GridData(GridData.FILL_BOTH));
			addUser.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					AddUserDialog dialog = new AddUserDialog(getShell(), "Add new user", "Enter user attributes");
					if (dialog.open() == Dialog.OK) {
						if (listener != null) {
							// The table is not changed here; a new row appears only through
							// notifyAdd.
							listener.add(dialog.getLoginValue(), dialog.getPassValue(), dialog.getDescValue());
						}
					}
					
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
				
			});
			buttons++;
		}
		
		//Change password button
		changePwd = new Button(menuBar, SWT.PUSH);
		changePwd.setText("Change password");
		changePwd.setLayoutData(new GridData(GridData.FILL_BOTH));
		changePwd.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With SWT.MULTI several rows may be selected; only the first one is used.
				if (usersTable.getSelectionCount() == 0) return;
				TableItem[] selection = usersTable.getSelection();
				int selectedUserId = (int) selection[0].getData();
				// Without the add/change permission, the dialog opens only when the selected user
				// is the session's own user; otherwise the click does nothing.
				if (!Activator.getAccessControlService().getCurrentSession().isAllowedOnModule(
						Activator.PLUGIN_ID, ADDUSER_CHANGEPWD_OP) ) 
					if (!Activator.getAccessControlService().getCurrentSession().isForUser(selectedUserId)) {
						return;
					}
				ChangePwdDialog dialog = new ChangePwdDialog(getShell(), 
						"Change user password", 
						"Enter new password for: " + selection[0].getText(1),
						listener.getPassword((int)selection[0].getData())
						);
				if (dialog.open() == Dialog.OK) {
					if (listener != null) {
						listener.changePassword((int)selection[0].getData(), dialog.getPassValue());
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
		buttons++;
		
		//Remove button
		if (Activator.getAccessControlService().getCurrentSession().isAllowedOnModule(
				Activator.PLUGIN_ID, "ru.evvetro.cms.ac.delete.user")) {
			Button removeUser = new Button(menuBar, SWT.PUSH);
			removeUser.setText("Remove");
			removeUser.setLayoutData(new GridData(GridData.FILL_BOTH));
			removeUser.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (usersTable.getSelectionCount() == 0) return;
					TableItem[] selection = usersTable.getSelection();
					MessageBox dialog = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					dialog.setText("Remove user");
					// Column 1 holds the login.
					dialog.setMessage("Are you sure want to delete the following user: " + selection[0].getText(1));
					if (dialog.open() == SWT.OK) {
						if (listener != null) {
							listener.remove((int)selection[0].getData());
						}
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
				
			});
			buttons++;
		}
		
		// The true flag gives equal width to each button column.
		GridLayout layout = new GridLayout(buttons, true);
		menuBar.setLayout(layout);
		return menuBar;
	}
	
	//Users table and table items' widget
	private Table createUsersTable(Composite parent) {
		Table table = new Table(parent, SWT.FULL_SELECTION | SWT.MULTI);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		createTableTitle(table);
		createTableItems(table);
		// Columns are packed after the rows are added, so widths fit both the titles and the cell
		// contents.
		for (int i = 0; i < header.length; i++) {
			table.getColumn(i).pack();
		}
		return table;
	}
	
	//Table title
	private void createTableTitle(Table table) {
		for (String str : header) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(str);
		}
	}
	
	//Table items
	private void createTableItems(Table table) {
		// Stays null when the service throws; the error is logged and the table is left empty.
		Collection<User> users = null;
		try {
			users = userService.getAll();
		} catch (UserServiceException e) {
			logger.error("Cannot get users", e);
		}
		if (users == null) return;
		for (User user : users) {
			//Session of user 1 sees every user
			if (Activator.getAccessControlService().getCurrentSession().isForUser(AccessControlServiceImpl.ADM_USER_ID)) {	
				addTableItem(table, user);
			//Other sessions don't see user 1
			} else {
				if (user.getId() == AccessControlServiceImpl.ADM_USER_ID) {
					continue;	
				} else {
					this.addTableItem(table, user);
				}
			}
		}
	}
	
	private void addTableItem(Table table, User user) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, String.valueOf(user.getId()));
		item.setText(1, user.getLogin());
		item.setText(2, user.getDescription());
		// The id is autoboxed to Integer; removeTableItem, the selection getters and the button
		// handlers cast it back.
		item.setData(user.getId());	
	}
	
	/**
	 * Linear search by id; only the first matching row is removed, then it returns.
	 */
	private void removeTableItem(Table table, User user) {
		TableItem[] items = table.getItems();
		for(int i = 0; i < items.length; i++)
		if ((int)items[i].getData() == user.getId()) {
			table.remove(i);
			table.layout();
			return;
		}
	}
	
	public void setListener(UsersListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void notifyAdd(User user) {
		this.addTableItem(this.usersTable, user);
		this.usersTable.layout();
	}
	
	@Override
	public void notifyEdit(User user) {}

	@Override
	public void notifyRemove(User user) {
		this.removeTableItem(this.usersTable, user);
	}
	
	public boolean hasSelection() {
		if (this.usersTable.getSelectionCount() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns -1 when nothing is selected; otherwise the id of the first selected row.
	 */
	public int getSelectedUser() {
		TableItem[] selection = this.usersTable.getSelection();
		if (selection.length > 0) {
			return (int) selection[0].getData();
		}
		return -1;
	}
	
	/**
	 * Returns null for an empty table; otherwise it selects the first row and returns that row's
	 * id. setSelection does not fire the selection listener, so the caller learns the id only
	 * through this return value.
	 */
	public Integer forceSelection() {
		if (this.usersTable.getItems().length == 0) return null;
		this.usersTable.setSelection(0);
		return (int) this.usersTable.getItem(0).getData();
	}
	
	@Override
	public void dispose() {
		// Unregisters and drops the listener before super.dispose, so no service notification or
		// button action reaches a listener after disposal.
		this.userService.removeListener(this);
		this.listener = null;
		super.dispose();
	}
	
}
