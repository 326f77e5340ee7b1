/*
 * Runs the device registry, configuration pages and configuration profiles through the real
 * dialogs, driving SWT widgets from timer callbacks. setUp clears the db directory and starts a
 * JesCamera. It fills an Eclipse extension registry from every plugin.xml on the class path and
 * starts both activators with a proxy BundleContext that hands out prepared services. run
 * schedules a polling timer, then opens a blocking dialog; once the dialog shows enough Text
 * fields, the timer fills them and presses OK. Widgets are located with find, a depth-first walk
 * whose result order is what the index-based lookups rely on.
 */
package ru.evvetro.cms.configuration.devices.views;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import jescamera.JesCamera;
import ru.evvetro.cms.configuration.Activator;
import ru.evvetro.cms.configuration.devices.dialogs.DeviceDialogHelper;
import ru.evvetro.cms.configuration.devices.views.providers.DevicesLabelProvider;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.core.interfaces.device.configuration.ConfigurableDeviceFactory;
import ru.evvetro.cms.core.services.ConfigurationProfileRegistry;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.core.services.impl.ConfigurationProfileRegistryImpl;
import ru.evvetro.cms.core.services.impl.DevicesRegistryImpl;
import ru.evvetro.cms.core.services.impl.DriversRegistryImpl;
import ru.evvetro.cms.drivers.common.jescamera.JESConnector;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;

/** Device registry (J5), configuration pages (J7) and profiles (J8) through 006's dialogs, on H2 in target/db,
 * the drivers read from the plugin.xml files on the class path and the JES camera stand-in on 127.0.0.1. */
public class ConfigurationTest {
	/**
	 * DRIVER and MODEL are the driver name and camera model the registry entries and profiles are
	 * created with.
	 */
	private static final String DRIVER = "Evvetro IP Camera driver", MODEL = "MDC-i4270C";
	private static JesCamera camera;
	private static Shell shell;
	/**
	 * Set by the timer callback in run when the dialog action throws, and rethrown by run after
	 * the dialog closes.
	 */
	private static Throwable dialogError;

	@BeforeClass
	public static void setUp() throws Exception {
		// Deletes the db directory so each run starts from an empty registry.
		delete(new File("db"));
		camera = new JesCamera("root", "secret", MODEL).start(0);
		Object token = new Object();
		// The same token is passed to createRegistry and every addContribution call, which the
		// registry requires for contributions.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (URL url : Collections.list(ConfigurationTest.class.getClassLoader().getResources("plugin.xml"))) {
			registry.addContribution(url.openStream(), ContributorFactorySimple.createContributor(url.toString()), false,
					url.toString(), null, token);
		}
		// Makes this registry the default, so code that asks RegistryFactory for the registry sees
		// the plug-ins read above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// core stores each registry in the core Activator's static field before it is put in the
		// map. ProgressService runs each task inline on the calling thread.
		Map<Class<?>, Object> services = Map.of(DriversRegistry.class, core("driversRegistry", new DriversRegistryImpl()),
				DevicesRegistry.class, core("devicesRegistry", new DevicesRegistryImpl()),
				ConfigurationProfileRegistry.class, core("configurationProfileRegistry", new ConfigurationProfileRegistryImpl()),
				ProgressService.class, (ProgressService) IRunnable::run);
		ClassLoader loader = ConfigurationTest.class.getClassLoader();
		// getServiceReference(type) yields a ServiceReference proxy whose every call returns
		// services.get(type). getService(ref) then asks that reference for getProperty(null), so
		// the two calls together give the service registered for the type.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getService") ? ((ServiceReference<?>) a[0]).getProperty(null)
						: Proxy.newProxyInstance(loader, new Class<?>[] { ServiceReference.class }, (q, n, b) -> services.get(a[0])));
		// The configuration activator is started before the jescamera one, both with the same
		// context.
		new Activator().start(context);
		new ru.evvetro.cms.drivers.common.jescamera.Activator().start(context);
		// Parent shell for the dialogs; run finds each open dialog among its child shells.
		shell = new Shell(Display.getDefault());
	}

	@AfterClass
	public static void tearDown() {
		camera.stop();
		shell.dispose();
	}

	@Test
	public void addEditTestAndRemoveACamera() throws Exception {
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new DevicesLabelProvider());
		// The controller is added as a registry listener, so the table follows additions, edits
		// and removals made through the registry.
		TableViewerController table = new TableViewerController(viewer);
		Activator.getDevicesRegistry().addListener(table);

		run(1, dialog -> {
			// The second Combo in find order is the model list. select() alone raises no Selection
			// event, so the listeners are notified by hand to let the form react to the model.
			Combo models = find(dialog, Combo.class).get(1);
			models.select(models.indexOf(MODEL));
			models.notifyListeners(SWT.Selection, new Event());
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText("hall");
			// Pressing OK with an empty host must keep the dialog open and show the
			// HOSTNAME_CANNOT_BE_EMPTY label.
			press(dialog, "OK");
			assertFalse(dialog.isDisposed());
			assertTrue(find(dialog, Label.class).stream().anyMatch(l -> l.getText().equals("HOSTNAME_CANNOT_BE_EMPTY")));
			// Text fields 1 to 4 take host, port, login and password. run presses OK again after
			// this action returns.
			texts.get(1).setText("127.0.0.1");
			texts.get(2).setText(String.valueOf(camera.getPort()));
			texts.get(3).setText("root");
			texts.get(4).setText("secret");
		}, () -> DeviceDialogHelper.openDialog(shell));
		// The registry holds just this one entry at this point, so the first element is the new
		// camera.
		DeviceRegistryEntry hall = Activator.getDevicesRegistry().getAll().iterator().next();
		assertEquals("hall", viewer.getTable().getItem(0).getText());
		assertEquals(MODEL + DRIVER, hall.getModel() + hall.getDriver());

		DriversRegistry drivers = Activator.getDriversRegistry();
		assertTrue(drivers.tryConnection(DRIVER, MODEL, null, hall.getConnector()));
		// Port 1 gives a connector the driver cannot reach, so tryConnection must report false.
		assertFalse(drivers.tryConnection(DRIVER, MODEL, null, new JESConnector("127.0.0.1", 1, "root", "secret").serialize()));

		// The edit dialog is used only once it shows 5 Text fields.
		run(5, dialog -> find(dialog, Text.class).get(0).setText("gate"), () -> DeviceDialogHelper.openDialogForEdit(shell, hall));
		assertEquals("gate", viewer.getTable().getItem(0).getText());
		// A new DevicesRegistryImpl reads the stored entry back, proving the rename reached the
		// database with the connector unchanged.
		DeviceRegistryEntry reread = new DevicesRegistryImpl().getAll().iterator().next();
		assertEquals("gate", reread.getName());
		assertEquals(hall.getConnector(), reread.getConnector());

		// Removing through the table controller must empty both the viewer and the database.
		table.remove(hall);
		Activator.getDevicesRegistry().removeListener(table);
		assertEquals(0, viewer.getTable().getItemCount());
		assertTrue(new DevicesRegistryImpl().getAll().isEmpty());
	}

	@Test
	public void configurationPagesAndAProfileBoundToTheCamera() throws Exception {
		DevicesRegistry devices = Activator.getDevicesRegistry();
		// The entry is removed in finally, so addEditTestAndRemoveACamera can still take the first
		// registry entry as its own camera.
		DeviceRegistryEntry cam = devices.add(new DeviceRegistryEntry("cam", MODEL, DRIVER,
				new JESConnector("127.0.0.1", camera.getPort(), "root", "secret").serialize()));
		try {
			Configurable device = (Configurable) devices.getDevice(cam);
			// The camera name set on the primary stream page must reach the camera once OK is
			// pressed.
			run(1, dialog -> rename(dialog, "Gate 1"), () -> new ConfigurationDialog(shell, device, cam).open());
			assertEquals("Gate 1", camName());

			ConfigurationProfileRegistry profiles = Activator.getConfigurationProfileRegistry();
			// The profile is created from the device's exported configuration and then bound to
			// the camera.
			ConfigurationProfile profile = new ConfigurationProfile("day", MODEL, DRIVER, device.exportConfiguration().serialize());
			profiles.add(profile);
			profiles.bind(cam, profile);
			ConfigurationProfileDialog dialog = new ConfigurationProfileDialog(shell,
					(ConfigurableDeviceFactory) Activator.getDriversRegistry().getDriver(DRIVER).getDeviceFactory(), profile);
			// The action renames the profile to "night" and sets the camera name on its primary
			// stream page to "Hall".
			run(1, d -> {
				find(d, Text.class).get(0).setText("night");
				rename(d, "Hall");
			}, dialog::open);
			// The dialog's edits are copied into the profile before update.
			profile.setName(dialog.getProfileName());
			profile.setConfiguration(dialog.getConfiguration().serialize());
			profiles.update(profile);
			// After updating a profile bound to it, the camera must hold the name "Hall".
			assertEquals("Hall", camera.get("cam0", "CAMNAME"));
			assertEquals("night", profiles.getByDevice(devices.getById(cam.getId())).getName());
		} finally {
			// Runs whether the test passes or fails.
			devices.remove(cam);
		}
	}

	/** Opens the primary stream's page and gives the camera there another name. */
	private static void rename(Shell dialog, String name) {
		// Every folder is searched, and the Selection event is raised by hand because setSelection
		// alone sends none.
		for (CTabFolder folder : find(dialog, CTabFolder.class)) {
			for (CTabItem item : folder.getItems()) {
				if (item.getText().equals("PRIMARY_STREAM")) {
					folder.setSelection(item);
					folder.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		String now = camName();
		// The field to change is the Text whose value equals the camera's current name. If none
		// matches, get() throws, and run records the failure.
		find(dialog, Text.class).stream().filter(t -> t.getText().equals(now)).findFirst().get().setText(name);
	}

	/** The primary stream's camera name as the stand-in got it in the query, URL-decoded. */
	private static String camName() {
		// The camera keeps the query value URL-encoded, and it is decoded here as CP1251.
		return URLDecoder.decode(camera.get("cam0", "CAMNAME"), Charset.forName("CP1251"));
	}

	/** Runs open (which opens a dialog and waits), does action on the dialog once it holds texts Text fields, presses OK. */
	private static void run(int texts, Consumer<Shell> action, ThrowingRunnable open) throws Exception {
		// Cleared first, so an error from a previous call cannot fail this one.
		dialogError = null;
		// The callback re-arms itself every 100 ms until the first child shell exists and holds at
		// least texts Text fields.
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				Shell[] dialogs = shell.getShells();
				// Only the first child shell is considered.
				if (dialogs.length == 0 || find(dialogs[0], Text.class).size() < texts) {
					Display.getDefault().timerExec(100, this);
					return;
				}
				try {
					action.accept(dialogs[0]);
					press(dialogs[0], "OK");
				} catch (Throwable e) {
					// On failure the error is kept and the dialog closed, so open.run returns
					// instead of waiting forever.
					dialogError = e;
					dialogs[0].close();
				}
			}
		});
		// Blocks in the dialog's event loop, which is what lets the timer callback above run.
		open.run();
		// The callback's failure is rethrown here, on the test thread, where JUnit sees it.
		if (dialogError != null) {
			throw new AssertionError(dialogError);
		}
	}

	/**
	 * Lets run take dialog openers that throw checked exceptions.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Fires Selection on the first Button with this label; with no such button, get() throws
	 * NoSuchElementException.
	 */
	private static void press(Shell dialog, String label) {
		find(dialog, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Collects matches depth first, parent before its children, in getChildren order. That order
	 * fixes the indices the tests use.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// A Composite that matches type is still searched for nested matches.
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/** Sets a service field of 007's Activator, which the registries read from each other. */
	private static Object core(String field, Object service) throws Exception {
		// The field is static, hence null as the target of f.set.
		Field f = ru.evvetro.cms.core.Activator.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, service);
		return service;
	}

	/**
	 * listFiles returns null for plain files and missing paths, so recursion stops there. Each
	 * directory is emptied before it is deleted itself.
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
}
