/*
 * These tests drive the real access control service, which works over a user service and a
 * permission service. All tests share those two static services, so the users added by one test
 * stay in the database for the tests that run after it. That is why each test adds users under its
 * own login. JUnit builds a new instance for every test method, so each test gets its own
 * AccessControlServiceImpl and its own current session. The @BeforeClass method must run before
 * any instance is built, because the service field reads the two statics when it is initialised.
 */
package ru.evvetro.cms.ac;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.evvetro.cms.ac.dialog.validator.UserValidatorImpl;
import ru.evvetro.cms.ac.service.CannotAuthorizeException;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.ac.service.impl.AccessControlServiceImpl;
import ru.evvetro.cms.ac.view.UsersComposite;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.ac.ChannelPermission;
import ru.evvetro.cms.core.data.persistence.ac.LocalOperation;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.data.persistence.ac.User;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicesRegistryRepository;
import ru.evvetro.cms.core.services.impl.UserPermissionServiceImpl;
import ru.evvetro.cms.core.services.impl.UserServiceImpl;

/** Login and permission checks through the real services on the H2 database in db/ (under target/). */
public class AccessControlTest {

	private static UserServiceImpl users;
	private static UserPermissionServiceImpl permissions;
	/**
	 * This initialiser runs when JUnit creates the test instance, which happens after
	 * freshDatabase. At that point users and permissions are already set, so the service is not
	 * built with null services.
	 */
	private final AccessControlServiceImpl service = new AccessControlServiceImpl(users, permissions);

	@BeforeClass
	public static void freshDatabase() throws Exception {
		// The directory is removed before the services are built, so no users or permissions from
		// an earlier run are left.
		delete(new File("db"));
		users = new UserServiceImpl();
		permissions = new UserPermissionServiceImpl();
	}

	/**
	 * The recursion deletes the children first because File.delete removes only empty directories.
	 * For a plain file or a missing path, listFiles returns null, and the recursion stops there.
	 * The result of delete is ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	@Test
	public void authorizeChecksThePassword() throws Exception {
		users.add(new User(0, "anna", "secret", "Anna"));
		service.authorize("anna", "secret");
		// The session opened by the login belongs to anna, not to user id 1, and it accepts her
		// password.
		assertFalse(service.getCurrentSession().isForUser(1));
		assertTrue(service.getCurrentSession().checkPassword("secret"));
		try {
			// The same login with a wrong password must throw CannotAuthorizeException. If the
			// call returns normally, fail() ends the test.
			service.authorize("anna", "wrong");
			fail();
		} catch (CannotAuthorizeException expected) {
		}
	}

	@Test
	public void guestSessionIsTheAdministrator() throws Exception {
		service.createGuestSession();
		assertTrue(service.getCurrentSession().isForUser(AccessControlServiceImpl.ADM_USER_ID));
	}

	@Test
	public void emptyLoginIsRejected() {
		// isValidName returns null when it accepts a name and non-null when it rejects one. Here
		// the empty name and a name with a space are rejected, and "bob" passes.
		UserValidatorImpl validator = new UserValidatorImpl();
		assertNotNull(validator.isValidName(""));
		assertNotNull(validator.isValidName("bo b"));
		assertNull(validator.isValidName("bob"));
	}

	@Test
	public void usersViewClosedWithItsWindowNoLongerFollowsTheUsers() throws Exception {
		// The static service in Activator is replaced by reflection with this test's service, and
		// a guest session is opened, before the composite is built.
		Field field = Activator.class.getDeclaredField("accessControlService");
		field.setAccessible(true);
		field.set(null, service);
		service.createGuestSession();
		Shell window = new Shell(Display.getDefault());
		new UsersComposite(window, users);
		window.dispose(); // disposes the composite as a child: SWT calls no dispose() of it
		// The test passes only if adding a user after the window is gone throws nothing, so the
		// disposed view must not react to the change.
		users.add(new User(0, "later", "l", ""));
	}

	@Test
	public void deniedChannelIsHidden() throws Exception {
		User viewer = new User(0, "viewer", "v", "");
		users.add(viewer);
		// A real device row is put into the internal database, so the permission can refer to an
		// existing device id.
		int device = new JdbcDevicesRegistryRepository(InternalDBConnectionProxy.getConnection())
				.insert(new DeviceRegistryEntry("dvr", "MDR-4500", "CString", "c")).getId();
		LocalOperation watch = new LocalOperation(new Module("ru.evvetro.cms.liveview", "Live view"),
				"ru.evvetro.cms.liveview.deny.watch", "Watch", false, true, true);
		// The permission ties the watch operation to viewer, to this device and to channel 2.
		// After login, channel 2 is denied, while channel 1 and the device as a whole stay
		// allowed.
		permissions.add(new ChannelPermission(watch, viewer.getId(), device, 2));
		service.authorize("viewer", "v");
		UserSession session = service.getCurrentSession();
		assertFalse(session.isAllowedOnChannel("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", device, 2));
		assertTrue(session.isAllowedOnChannel("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", device, 1));
		assertTrue(session.isAllowedOnDevice("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", device));
	}
}
