/*
 * Runs the live view on a real SWT shell with two JesCamera instances, gate and yard. Their
 * entries are stored through the JDBC repository, and a JESDevice is prepared for each. The live
 * view Activator is started with a proxy BundleContext that answers from a service map, and the
 * split-screen plug-in field is set by reflection. Services are real implementations where the
 * test needs them and proxies built by stub elsewhere. After each test all slots are closed. The
 * tests cover decoding into a slot, saving and recalling presets, the error state of a device that
 * cannot connect, reconnects after a loss, and the PTZ panel's hold on a device.
 */
package ru.evvetro.cms.liveview;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import jescamera.JesCamera;
import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.audio.AudioService;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicesRegistryRepository;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.PresetRegistry;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.core.services.impl.PresetRegistryImpl;
import ru.evvetro.cms.core.services.impl.SlotLayoutRegistryImpl;
import ru.evvetro.cms.decoder.impl.DecoderServiceImpl;
import ru.evvetro.cms.decoder.interfaces.DecoderService;
import ru.evvetro.cms.drivers.common.jescamera.JESDevice;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderProxy;
import ru.evvetro.cms.liveview.context.LiveViewContext;
import ru.evvetro.cms.liveview.context.LiveViewDeviceStatesObserver;
import ru.evvetro.cms.liveview.controllers.PTZPanelController;
import ru.evvetro.cms.liveview.slotstates.LiveVideoState;
import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.rcp.services.impl.TaskManagerImpl;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout2x2;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.states.ErrorState;
import ru.evvetro.cms.ui.services.BreadcrumbService;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;

/**
 * The live view on a split screen (Xvfb + Mesa): two JES stand-in cameras through the JES driver, decoded by
 * 009/010, slot layouts of 024 and presets in H2 (target/db); the activator gets its services as OSGi would give them.
 */
public class LiveViewTest {
	/**
	 * The yard camera is stopped inside deviceThatCannotConnectPutsItsSlotInErrorState, and stop()
	 * stops only the gate camera.
	 */
	private static JesCamera gateCamera, yardCamera;
	private static DeviceRegistryEntry gate, yard;
	private static TaskManagerImpl tasks;
	private static Display display;
	private static Shell shell;
	private static LiveViewController controller;

	@BeforeClass
	public static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (URL url : Collections.list(LiveViewTest.class.getClassLoader().getResources("plugin.xml"))) {
			if (!url.toString().contains("/org/mod4j/")) { // the project's plug-ins, not Eclipse's
				registry.addContribution(url.openStream(), ContributorFactorySimple.createContributor(url.toString()), false, url.toString(), null, token);
			}
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Clears the db directory before the repository opens its connection, so the inserts below
		// start from an empty table.
		delete(new File("db"));
		JdbcDevicesRegistryRepository devices = new JdbcDevicesRegistryRepository(InternalDBConnectionProxy.getConnection());
		gateCamera = new JesCamera("root", "root", "MDC-i4270C").start(0);
		yardCamera = new JesCamera("root", "root", "MDC-i4270C").start(0);
		gate = devices.insert(new DeviceRegistryEntry("gate", "MDC-i4270C", "JES", "127.0.0.1:" + gateCamera.getPort()));
		yard = devices.insert(new DeviceRegistryEntry("yard", "MDC-i4270C", "JES", "127.0.0.1:" + yardCamera.getPort()));
		// Maps entry ids to devices, which the DevicesRegistry stub's getDevice answers from.
		final Map<Integer, JESDevice> drivers = new HashMap<>();
		drivers.put(gate.getId(), new JESDevice("127.0.0.1", gateCamera.getPort(), "root", "root"));
		drivers.put(yard.getId(), new JESDevice("127.0.0.1", yardCamera.getPort(), "root", "root"));
		// Started here, and interrupted in stop().
		tasks = new TaskManagerImpl();
		tasks.start();

		// A mutable map, because the registerService answer below adds the activator's own
		// services to it.
		final Map<Class<?>, Object> services = new HashMap<>();
		services.put(TaskManager.class, tasks);
		services.put(DecoderService.class, new DecoderServiceImpl());
		services.put(SlotLayoutRegistry.class, new SlotLayoutRegistryImpl());
		services.put(PresetRegistry.class, new PresetRegistryImpl());
		// ProgressService runs each task inline on the calling thread.
		services.put(ProgressService.class, stub(ProgressService.class, (p, m, a) -> {
			((IRunnable) a[0]).run();
			return null;
		}));
		// getById returns gate for gate's id and yard for any other id. Unlisted methods return
		// null.
		services.put(DevicesRegistry.class, stub(DevicesRegistry.class, (p, m, a) -> m.getName().equals("getAll") ? Arrays.asList(gate, yard)
				: m.getName().equals("getById") ? ((Integer) a[0] == gate.getId() ? gate : yard)
				: m.getName().equals("getDevice") ? drivers.get(((DeviceRegistryEntry) a[0]).getId()) : null));
		// Every UserSession call answers true.
		services.put(AccessControlService.class, stub(AccessControlService.class, (p, m, a) -> stub(UserSession.class, (q, n, b) -> true)));
		// In these three services, boolean methods answer false and all others null.
		for (Class<?> type : Arrays.asList(AudioService.class, DeviceMapService.class, BreadcrumbService.class)) {
			services.put(type, stub(type, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
		}
		// An IdentityHashMap keys each ServiceReference proxy by the object itself.
		final Map<Object, Object> refs = new IdentityHashMap<>();
		// getServiceReference(type) hands out a fresh reference mapped to services.get(type), and
		// getService(ref) returns that mapping. Services registered by the activator are stored by
		// their class, so later lookups find them.
		new Activator().start(stub(BundleContext.class, (p, m, a) -> {
			if (m.getName().equals("getServiceReference")) {
				ServiceReference<?> ref = stub(ServiceReference.class, (q, n, b) -> null);
				refs.put(ref, services.get(a[0]));
				return ref;
			}
			if (m.getName().equals("registerService")) {
				services.put((Class<?>) a[0], a[1]);
			}
			return m.getName().equals("getService") ? refs.get(a[0]) : null;
		}));

		// 024's plug-in with its preference store ("saveproportions"), as its activator would set it
		Field splitScreenPlugin = ru.evvetro.cms.splitscreen.plugin.Activator.class.getDeclaredField("plugin");
		splitScreenPlugin.setAccessible(true);
		// The store is an in-memory PreferenceStore without a file.
		splitScreenPlugin.set(null, new ru.evvetro.cms.splitscreen.plugin.Activator() {
			private final IPreferenceStore store = new PreferenceStore();

			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});

		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// The live view is opened in the shell before it is sized and shown.
		controller = LiveViewContext.getInstance().open(shell);
		// 640 by 480 gives the split screen a real size on the display.
		shell.setSize(640, 480);
		shell.open();
	}

	@AfterClass
	public static void stop() {
		// Disposes the shell and interrupts the task manager before stopping the gate camera.
		shell.dispose();
		tasks.interrupt();
		gateCamera.stop();
	}

	/**
	 * Runs after each test, so each one starts with empty slots.
	 */
	@After
	public void closeSlots() {
		controller.closeAllSlots();
	}

	@Test
	public void channelGivenToASlotIsDecodedIntoIt() throws Exception {
		// Slot 5 of the current layout.
		Slot slot = controller.getSplitScreen().getSlotById(5);
		controller.addChannelsToSlots(gateChannels().subList(0, 1), Arrays.asList(slot));
		// Pumps UI events for up to 15 s until the slot shows a time, which signals that a decoded
		// frame arrived.
		for (long end = System.currentTimeMillis() + 15000; slot.getTime() == null && System.currentTimeMillis() < end;) {
			// When no event is pending, the loop sleeps 5 ms instead of spinning.
			if (!display.readAndDispatch()) Thread.sleep(5);
		}
		assertNotNull("a decoded frame reached the slot", slot.getTime());
		// Once a frame has arrived, the slot must be in LiveVideoState and its name must start
		// with the device name "gate / ".
		assertTrue(slot.getState() instanceof LiveVideoState);
		assertTrue(slot.getName().startsWith("gate / "));
	}

	@Test
	public void presetSavedAndRecalledRestoresTheSlots() throws Exception {
		List<? extends LiveChannel> channels = gateChannels();
		SplitScreen screen = controller.getSplitScreen();
		// The same channel goes into slots 5 and 0.
		controller.addChannelsToSlots(channels.subList(0, 1), Arrays.asList(screen.getSlotById(5)));
		controller.addChannelsToSlots(channels.subList(0, 1), Arrays.asList(screen.getSlotById(0)));
		// The preset is saved under "entrance" before the layout is switched and the slots closed,
		// so recalling it must restore both.
		Activator.getPresetRegistry().add(controller.getPreset("entrance"));
		controller.setSlotLayout(new SlotLayout2x2());
		controller.closeAllSlots();

		// A new PresetRegistryImpl reads the preset back from the database rather than from
		// memory.
		controller.presetSelected(new PresetRegistryImpl().getAll().iterator().next());
		// Recalling must restore the 4x4 layout in place of the 2x2 one set before.
		assertEquals("SlotLayout 4x4", screen.getSlotsLayout().getID());
		LiveChannel[] map = LiveViewContext.getInstance().getChannelsToSlotsMap(screen);
		// assertSame checks that the recalled slots hold the very channel object, not an equal
		// one.
		assertSame(channels.get(0), map[0]);
		assertSame(channels.get(0), map[5]);
		// 16 slots minus 14 empty ones leaves the 2 filled slots.
		assertEquals(2, 16 - Collections.frequency(Arrays.asList(map), null));
	}

	private static List<? extends LiveChannel> gateChannels() throws Exception {
		// Goes through the activator's live provider registry, so the channels are those of the
		// proxy for gate.
		return ((LiveChannelsProviderProxy) Activator.getLiveProviderRegistry().getDevice(gate)).getLiveChannels();
	}

	@Test
	public void deviceThatCannotConnectPutsItsSlotInErrorState() throws Exception {
		LiveChannelsProviderProxy device = (LiveChannelsProviderProxy) Activator.getLiveProviderRegistry().getDevice(yard);
		// The channel list is copied before disconnecting and stopping the camera.
		List<LiveChannel> channels = new ArrayList<LiveChannel>(device.getLiveChannels());
		device.disconnect();
		yardCamera.stop();
		Slot slot = controller.getSplitScreen().getSlotById(3);
		// Slot 3 must be in ErrorState right after the call returns.
		controller.addChannelsToSlots(channels.subList(0, 1), Arrays.asList(slot));
		assertTrue(slot.getState() instanceof ErrorState);
	}

	@Test
	public void deviceLostAgainAfterAnEndedReconnectIsReconnected() throws Exception {
		// A state object handed to the observer as the device's lost state.
		final ErrorDisconnected lost = stub(ErrorDisconnected.class, (p, m, a) -> null);
		final AtomicInteger asked = new AtomicInteger();
		final CountDownLatch connected = new CountDownLatch(1);
		// connect counts the latch down. hasSelectedChannels answers false on the first call and
		// true on every later one.
		LiveChannelsProvider device = stub(LiveChannelsProvider.class, (p, m, a) -> {
			if (m.getName().equals("connect")) connected.countDown();
			// no channel selected the first time: that reconnect ends at once
			return m.getName().equals("getState") ? lost : m.getName().equals("hasSelectedChannels") ? asked.incrementAndGet() > 1 : null;
		});
		LiveViewDeviceStatesObserver observer = new LiveViewDeviceStatesObserver();
		// Repeats the loss every 50 ms for up to 3 s. The second reconnect finds a selected
		// channel (asked becomes 2) and calls connect.
		for (long end = System.currentTimeMillis() + 3000; connected.getCount() > 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			observer.notifyStateChanged(device, null, lost, null);
		}
		// A zero count means connect was reached after the first reconnect had ended.
		assertEquals("a later loss of the device starts a reconnect", 0, connected.getCount());
	}

	@Test
	public void ptzControlsOfADeviceNotInLiveViewLeaveItFree() throws Exception {
		// Built but not connected, and not put into any slot.
		final JESDevice device = new JESDevice("127.0.0.1", gateCamera.getPort(), "root", "root"); // not connected
		new PTZPanelController().createControls(stub(LiveChannel.class, (p, m, a) -> m.getName().equals("getDevice") ? device : null), null, null, null);
		// get() waits for the other thread, so the test finishes only after that thread has taken
		// the device with lock and released it with free.
		CompletableFuture.runAsync(() -> { device.lock(); device.free(); }).get(); // another thread takes the device
	}

	/**
	 * Implements type with answers for its own methods. Object's methods are answered apart:
	 * equals by identity, hashCode by identityHashCode, and toString with the type's name.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getDeclaringClass() != Object.class
				? answers.invoke(p, m, a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName());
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
