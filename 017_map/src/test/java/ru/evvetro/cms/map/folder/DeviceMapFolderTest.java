/*
 * Drives the map view end to end against a real store. It registers a device and sets an
 * access-control proxy that grants everything. It then adds a PNG map through the controller,
 * simulates a camera drop at the canvas centre and saves. The test reads the map and its object
 * back through the service. Pumping the display between steps lets the canvas lay out and paint.
 */
package ru.evvetro.cms.map.folder;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicesRegistryRepository;
import ru.evvetro.cms.core.services.impl.DeviceMapServiceImpl;
import ru.evvetro.cms.map.Activator;
import ru.evvetro.cms.map.device.ctrl.MapDndEntity;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;

/** A map made in the map view: image, a camera dropped on it, saved and read back (H2 in target/db, Xvfb). */
public class DeviceMapFolderTest {

	@Test
	public void mapWithDroppedCameraIsStoredAndReadBack() throws Exception {
		// The db folder under the working directory is removed, so the store starts empty and the
		// first added map can be expected to return 1.
		delete(new File("db"));
		int device = new JdbcDevicesRegistryRepository(InternalDBConnectionProxy.getConnection())
				.insert(new DeviceRegistryEntry("gate", "MDC-i4270C", "JES", "127.0.0.1:8080")).getId();
		// The activator's static field is written by reflection. The outer proxy returns the
		// session from any method whose return type accepts it, and the session answers true to
		// every boolean method.
		Field ac = Activator.class.getDeclaredField("accessControlService");
		ac.setAccessible(true);
		ac.set(null, stub(AccessControlService.class, stub(UserSession.class, true)));

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			DeviceMapServiceImpl service = new DeviceMapServiceImpl();
			DeviceMapFolder folder = new DeviceMapFolder(shell, service);
			shell.setSize(400, 300);
			shell.open();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageLoader loader = new ImageLoader();
			// A 40x30, 24-bit image is encoded to PNG bytes, and these same bytes are later
			// compared with the stored raster.
			loader.data = new ImageData[] {new ImageData(40, 30, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000))};
			loader.save(png, SWT.IMAGE_PNG);

			MapFolderController controller = new MapFolderController(service, folder);
			assertEquals(1, controller.addMap("floor", png.toByteArray()));
			controller.enableEditMode();
			// The canvas is the control of the first tab in the CTabFolder, which is the folder's
			// first child; it carries the DropTarget used below.
			Control canvas = ((CTabFolder) folder.getChildren()[0]).getItem(0).getControl();
			// Events are pumped first so the shell lays out and the canvas has a size before its
			// centre is computed.
			run(display);

			// The constructor is made accessible by reflection because DNDEvent is not public; the
			// event is then delivered as a plain Event.
			Event drop = (Event) newDndEvent();
			drop.widget = canvas;
			// Drop coordinates are in display space, so the canvas centre is converted with
			// toDisplay.
			Point center = canvas.toDisplay(canvas.getSize().x / 2, canvas.getSize().y / 2);
			drop.x = center.x;
			drop.y = center.y;
			drop.data = DNDStorage.set(new Object[] {new MapDndEntity("gate/CAM1", device, 0, DeviceMapObject.Type.CAMERA)});
			((DropTarget) canvas.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
			run(display); // the canvas paints the new camera: its position on the fitted image
			controller.saveChanges();

			DeviceMap map = service.getAll().iterator().next();
			assertEquals("floor", map.getName());
			assertArrayEquals(png.toByteArray(), map.getRaster());
			Collection<DeviceMapObject> objects = service.getAll(map.getId());
			assertEquals(1, objects.size());
			DeviceMapObject camera = objects.iterator().next();
			assertEquals(device, camera.getDeviceId());
			assertEquals(Integer.valueOf(0), camera.getChannelId());
			// Positions are fractions of the image, so a drop at the canvas centre lands within
			// 0.05 of 0.5 on both axes.
			assertEquals(0.5, camera.getX(), 0.05);
			assertEquals(0.5, camera.getY(), 0.05);
			// The dropped camera gets its radius point 0.1 below itself and a 45-degree sight.
			assertEquals(camera.getY() + 0.1, camera.getRY(), 0.01);
			assertEquals(Integer.valueOf(45), camera.getAngle());

			controller.enableEditMode(); // a change after the save marks the tab unsaved again
			drop.data = DNDStorage.set(new Object[] {new MapDndEntity("gate/CAM2", device, 1, DeviceMapObject.Type.CAMERA)});
			((DropTarget) canvas.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
			run(display);
			assertEquals("*floor", ((CTabFolder) folder.getChildren()[0]).getItem(0).getText());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Dispatches events for about 300 ms, sleeping 5 ms whenever the queue is empty; it never
	 * returns early.
	 */
	private static void run(Display display) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) Thread.sleep(5);
		}
	}

	private static Object newDndEvent() throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/**
	 * Builds an interface proxy: methods returning boolean, or a type the answer is an instance
	 * of, get the answer, and all others get null.
	 */
	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType() == boolean.class || m.getReturnType().isInstance(answer) ? answer : null);
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory; listFiles returns
	 * null for a file or a missing path, which ends the recursion.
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
