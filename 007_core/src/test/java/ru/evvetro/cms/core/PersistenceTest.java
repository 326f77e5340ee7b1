/*
 * Integration tests that delete the db directory once, open a single JDBC connection through
 * InternalDBConnectionProxy, and run the JDBC repositories and services against that shared
 * database. Each test creates the rows it checks and reads them back through new repository or
 * service instances, so the assertions see stored data rather than the objects passed in. The
 * database is not reset between tests. Where a test counts rows or takes the first result, it
 * relies on the other tests not leaving rows of that kind behind. usersAndPermissions also expects
 * a user admin with id 1 and an empty password to exist already.
 */
package ru.evvetro.cms.core;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.evvetro.cms.core.data.persistence.*;
import ru.evvetro.cms.core.data.persistence.ac.*;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.service.user.UserPermissionServiceException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.jdbc.*;
import ru.evvetro.cms.core.services.impl.ConfigurationProfileRegistryImpl;
import ru.evvetro.cms.core.services.impl.UserPermissionServiceImpl;
import ru.evvetro.cms.core.services.impl.UserServiceImpl;

/** JDBC repositories and services on the H2 database that TablesCreator sets up in db/ (under target/). */
public class PersistenceTest {

	/**
	 * Shared by every test; opened once in freshDatabase.
	 */
	private static Connection conn;

	@BeforeClass
	public static void freshDatabase() throws Exception {
		// Deleting first, before the connection is opened, keeps rows from an earlier run from
		// affecting counts such as getAll().isEmpty().
		delete(new File("db"));
		conn = InternalDBConnectionProxy.getConnection();
	}

	/**
	 * Depth-first: children go before their directory, because File.delete cannot remove a
	 * non-empty directory; listFiles gives null for a plain file or a missing path, and failed
	 * deletes are ignored.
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
	public void devicesPresetsMapsAndFavoritesCascadeWithTheirDevice() throws Exception {
		JdbcDevicesRegistryRepository devices = new JdbcDevicesRegistryRepository(conn);
		// insert returns the entry carrying its generated id, which every later row that refers to
		// the camera uses.
		DeviceRegistryEntry cam = devices.insert(new DeviceRegistryEntry("cam", "MDC-i4260C", "JES", "127.0.0.1:8080"));
		cam.setName("gate");
		devices.update(cam);
		// A fresh repository instance reads the row, so the test checks what update stored and not
		// the object it was given.
		DeviceRegistryEntry read = new JdbcDevicesRegistryRepository(conn).getById(cam.getId());
		assertEquals("gate", read.getName());
		assertEquals("127.0.0.1:8080", read.getConnector());
		// No profile was set, so it reads back as null.
		assertNull(read.getProfileId());

		JdbcPresetRepository presets = new JdbcPresetRepository(conn);
		// One item, whose slot id of 3 is checked after the round trip.
		Preset preset = presets.insert(new Preset("p", "Table 2x2 layout", Arrays.asList(new PresetItem(3, cam.getId(), 1))));
		preset.setSlotLayoutId("Table 3x3 layout");
		presets.update(preset);
		Preset p = new JdbcPresetRepository(conn).getById(preset.getId());
		assertEquals("Table 3x3 layout", p.getSlotLayoutId());
		assertEquals(3, p.getPresetItems().iterator().next().getSlotId());

		DeviceMap map = new JdbcDeviceMapRepository(conn).insert(new DeviceMap("floor", new byte[] {1, 2, 3}));
		JdbcDeviceMapObjectRepository objects = new JdbcDeviceMapObjectRepository(conn);
		DeviceMapObject obj = objects.insert(new DeviceMapObject("o", map.getId(), cam.getId(), null,
				DeviceMapObject.Type.CAMERA, 0.5, null, null, null, null));
		obj.setY(0.25);
		objects.update(obj);
		// The new map holds only this object, so the first entry from getAll is the one updated.
		DeviceMapObject o = new JdbcDeviceMapObjectRepository(conn).getAll().iterator().next();
		assertEquals(0.25, o.getY(), 0);
		assertNull(o.getChannelId());
		// The raster bytes must come back unchanged.
		assertArrayEquals(new byte[] {1, 2, 3}, new JdbcDeviceMapRepository(conn).getAll().iterator().next().getRaster());

		new JdbcFavoriteSearchResultRepository(conn).insert(new FavoriteSearchResult(cam.getId(), 1, 10, 20, true, false, true, new byte[] {9}));
		// find is called with the same values the insert used, apart from the picture bytes.
		FavoriteSearchResult fav = new JdbcFavoriteSearchResultRepository(conn).find(cam.getId(), 1, 10, 20, true, false, true);
		assertArrayEquals(new byte[] {9}, fav.getPicture());

		// Removing the device must also remove its map objects, favourite results and preset
		// items, while the preset itself stays readable with an empty item list.
		devices.remove(cam);
		assertTrue(new JdbcDeviceMapObjectRepository(conn).getAll().isEmpty());
		assertTrue(new JdbcFavoriteSearchResultRepository(conn).getAll().isEmpty());
		assertTrue(new JdbcPresetRepository(conn).getById(preset.getId()).getPresetItems().isEmpty());
		// A missing id raises SelectPersistenceException rather than returning null.
		try {
			new JdbcDevicesRegistryRepository(conn).getById(cam.getId());
			fail();
		} catch (SelectPersistenceException expected) {
		}
	}

	@Test
	public void usersAndPermissions() throws Exception {
		UserServiceImpl users = new UserServiceImpl();
		// The admin user is expected to exist already, with id 1 and an empty password.
		assertEquals(1, users.find("admin", "").getId());
		// Id 0 before add; the later assertion reads bob.getId(), so the test relies on add
		// setting the id on this object.
		User bob = new User(0, "bob", "pw", "Bob");
		users.add(bob);
		bob.setPass("new");
		users.update(bob);
		// A new service instance must find bob by the changed password, which shows update reached
		// the database.
		assertEquals(bob.getId(), new UserServiceImpl().find("bob", "new").getId());

		int dev = new JdbcDevicesRegistryRepository(conn).insert(new DeviceRegistryEntry("d", "m", "drv", "c")).getId();
		LocalOperation watch = new LocalOperation(new Module("ru.evvetro.cms.liveview", "Live"), "deny.watch", "Watch", true, true, true);
		UserPermissionServiceImpl permissions = new UserPermissionServiceImpl();
		permissions.add(new ModulePermission(watch, bob.getId()));
		// Each channel and device permission is added twice; the reread count of one channel
		// permission shows that the duplicate was not stored again.
		permissions.add(new ChannelPermission(watch, bob.getId(), dev, 2));
		permissions.add(new ChannelPermission(watch, bob.getId(), dev, 2));
		permissions.add(new DevicePermission(watch, bob.getId(), dev));
		permissions.add(new DevicePermission(watch, bob.getId(), dev));
		UserPermissionServiceImpl reread = new UserPermissionServiceImpl();
		assertEquals(1, reread.getAllChannelPermissions().size());
		assertNotNull(reread.find(watch, bob.getId(), dev, 2));
		// The same device with a different channel number finds nothing.
		assertNull(reread.find(watch, bob.getId(), dev, 3));
		assertNotNull(reread.find(watch, bob.getId()));
		try {
			// An id 100 above the new device's refers to no device, and add reports it as
			// UserPermissionServiceException.
			permissions.add(new ChannelPermission(watch, bob.getId(), dev + 100, 1));
			fail("unknown device");
		} catch (UserPermissionServiceException expected) {
		}
		UserPermissionServiceImpl fresh = new UserPermissionServiceImpl();
		// Removing under a different operation name must leave bob's watch permission in place.
		fresh.removeAllChannelPermissions(bob.getId(), "ru.evvetro.cms.liveview", "deny.playback", dev);
		assertEquals(1, fresh.getAllChannelPermissions().size());
		permissions.removeAllChannelPermissions(bob.getId(), "ru.evvetro.cms.liveview", "deny.watch", dev);
		assertTrue(new UserPermissionServiceImpl().getAllChannelPermissions().isEmpty());

		// Removing the user must also remove his module permissions.
		users.remove(bob);
		assertNull(new UserServiceImpl().find("bob", "new"));
		assertTrue(new UserPermissionServiceImpl().getAllModulePermissions().isEmpty());
		try {
			// Removing user 1 must fail with some RuntimeException; the test does not require a
			// particular type.
			users.remove(users.find(1));
			fail("admin must stay");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void configurationProfilesExportAndImport() throws Exception {
		ConfigurationProfileRegistryImpl registry = new ConfigurationProfileRegistryImpl();
		// The attribute and the text content must survive the export and import exactly.
		String config = "<configuration><dio in=\"1\">text</dio></configuration>";
		registry.add(new ConfigurationProfile("night", "MDC-i4260C", "JES", config));
		File file = new File("profiles.xml");
		registry.exportProfiles(file.getPath(), new ArrayList<>(registry.getAll()));

		JdbcConfigurationProfileRepository repository = new JdbcConfigurationProfileRepository(conn);
		// Emptying the table makes the imported profile the only row, so
		// getAll().iterator().next() returns it.
		for (ConfigurationProfile p : repository.getAll()) {
			repository.removeById(p.getId());
		}
		new ConfigurationProfileRegistryImpl().importProfiles(file.getPath());
		ConfigurationProfile imported = new JdbcConfigurationProfileRepository(conn).getAll().iterator().next();
		assertEquals("night", imported.getName());
		assertEquals("JES", imported.getDriver());
		assertEquals(config, imported.getConfiguration());
		try {
			// With one row left, the next id along is absent, so getById throws.
			repository.getById(imported.getId() + 1);
			fail();
		} catch (SelectPersistenceException expected) {
		}
	}
}
