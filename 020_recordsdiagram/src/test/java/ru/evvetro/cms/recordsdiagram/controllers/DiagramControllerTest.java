/*
 * Builds a RecordsDiagram in a shell, sets the activator services by reflection and backs them
 * with one DVR proxy whose two channels report the same one-hour record. The first test expands
 * the DVR section with a synthetic click and waits for both tracks. It then clicks at 10:30,
 * checks the playback time and asks for month marks. The second test makes the DVR fail and checks
 * that a reload reports one error and keeps the tracks.
 */
package ru.evvetro.cms.recordsdiagram.controllers;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.archive.search.service.ArchiveSearchService;
import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;
import ru.evvetro.cms.recordsdiagram.Activator;
import ru.evvetro.cms.ui.calendar.MonthEvent;
import ru.evvetro.cms.ui.scrollbar.impl.LabelBtnScrollBar;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramEventListener;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.SectionCallback;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;

/** The diagram of the playback perspective (under Xvfb) over a stub DVR with the record 10:00-11:00 on its two channels */
public class DiagramControllerTest {

	private static final long HOUR = 3600000L;
	/**
	 * DAY is built from a date only, so its time fields are zero: midnight in the default time
	 * zone. REC is 10:00 on that day.
	 */
	private static final Calendar DAY = new Calendar.Builder().setDate(2024, Calendar.MARCH, 12).build();
	private static final long REC = DAY.getTimeInMillis() + 10 * HOUR;

	/**
	 * JUnit creates a new instance for each test, so each test gets its own shell and diagram,
	 * disposed in tearDown.
	 */
	private final Shell shell = new Shell(Display.getDefault());
	private final RecordsDiagram diagram = new RecordsDiagram(shell, SWT.NONE, new LabelBtnScrollBar(shell, SWT.NONE, true),
			new LabelBtnScrollBar(shell, SWT.NONE, false));
	private final Object idle = fake(Idle.class, null);
	private boolean busy;
	/**
	 * Answers by method name. getPlaybackChannels gives channels 0 and 1, or throws while busy;
	 * hasDayRecords is true only for DAY. Methods returning a type that accepts idle get idle,
	 * boolean methods get false, and all others get null.
	 */
	private final PlaybackProvider dvr = stub(PlaybackProvider.class, (p, m, a) -> {
		if (busy && m.getName().equals("getPlaybackChannels")) throw new DeviceException("Device is busy");
		return m.getName().equals("getPlaybackChannels")
			? Arrays.asList(channel(0), channel(1)) : m.getName().equals("hasDayRecords")
					? ((Calendar) a[0]).getTimeInMillis() == DAY.getTimeInMillis()
					: m.getReturnType().isInstance(idle) ? idle : m.getReturnType() == boolean.class ? false : null;
	});
	/**
	 * The listener proxy sets this whenever the diagram calls loadSectionContent; other calls
	 * leave it unchanged.
	 */
	private Section loaded;

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void expandedDeviceShowsChannelRecordsMarksItsDaysAndAClickMovesPlayback() throws Exception {
		services();
		PlaybackStateControl state = new PlaybackStateControl();
		DeviceConnectionListener connections = new DeviceConnectionListener();
		DiagramController controller = new DiagramController(connections, diagram);
		controller.setPlaybackState(state);
		diagram.addDiagramEventListener(controller);
		diagram.addSectionListener(controller);
		diagram.addDiagramEventListener(stub(DiagramEventListener.class, (p, m, a) -> loaded = m.getName().equals("loadSectionContent") ? (Section) a[0] : loaded));
		diagram.setBounds(0, 0, 1000, 400);
		diagram.setStartDate((Calendar) DAY.clone());

		// The first section starts just under the time scale, so a point 8 px in from the left and
		// top hits its header.
		int top = diagram.getProperties().getTimeScaleHeight();
		mouse(SWT.MouseDown, 8, top + 8); // expand the DVR's section
		Calendar end = (Calendar) DAY.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		// end is one day after DAY, so only that day's records are asked of the tracks.
		waitFor(() -> loaded != null && loaded.getTrackCount() == 2 && !loaded.getTrack(1).getRecords(DAY, end).isEmpty());
		Track track = loaded.getTrack(1);
		assertEquals("Channel 2", track.getCaption());
		assertEquals(REC, track.getRecords(DAY, end).get(0).getStart().getTimeInMillis());

		int header = diagram.getProperties().getTrackHeaderWidth();
		int width = diagram.getDisplay().getPrimaryMonitor().getBounds().width - header;
		// The day is spread over the monitor width minus the track header, and 21/48 of 24 hours
		// is 10.5 hours. For example, with width 1720 the click lands 1720*21/48 = 752 px past the
		// header.
		int x = header + width * 21 / 48; // 10:30
		mouse(SWT.MouseDown, x, top + diagram.getProperties().getSectionHeaderHeight() + 8);
		mouse(SWT.MouseUp, x, top + diagram.getProperties().getSectionHeaderHeight() + 8);
		// Integer division can drop up to one pixel, so the tolerance is one pixel's worth of
		// time: 24 hours divided by width.
		assertEquals(REC + HOUR / 2, state.getTime(), 24.0 * HOUR / width);

		MonthEvent month = new MonthEvent(DAY);
		boolean[] done = new boolean[1];
		// The callback sets done once the month event is processed; hasDayRecords answers true
		// only for DAY.
		connections.notify(month, me -> done[0] = true);
		waitFor(() -> done[0]);
		assertTrue(month.getBoldDaysMap()[0]);
		assertFalse(month.getBoldDaysMap()[1]);
	}

	@Test
	public void aDeviceErrorOnReloadIsReportedAloneAndKeepsTheTracks() throws Exception {
		services();
		DiagramController controller = new DiagramController(new DeviceConnectionListener(), diagram);
		diagram.addSectionListener(controller);
		diagram.addDiagramEventListener(stub(DiagramEventListener.class, (p, m, a) -> loaded = m.getName().equals("loadSectionContent") ? (Section) a[0] : loaded));
		diagram.setBounds(0, 0, 1000, 400);
		diagram.setStartDate((Calendar) DAY.clone());
		mouse(SWT.MouseDown, 8, diagram.getProperties().getTimeScaleHeight() + 8); // expand the DVR's section
		waitFor(() -> loaded != null && loaded.getTrackCount() == 2);

		// From here getPlaybackChannels throws, so the reload below cannot read the channels.
		busy = true;
		List<String> calls = new ArrayList<>();
		controller.reload(loaded, stub(SectionCallback.class, (p, m, a) -> calls.add(m.getName().equals("onError") ? "err" : "ok")), null);
		waitFor(() -> calls.contains("err"));
		// After the error, another 500 ms gives any second callback time to arrive before the list
		// is checked for exactly one entry.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> calls.size() > 1 || System.currentTimeMillis() > settled);
		assertEquals(Arrays.asList("err"), calls);
		assertEquals(2, loaded.getTrackCount());
	}

	/**
	 * Each channel answers getRecords with the record from REC to REC plus one hour whatever the
	 * range, getId with its number, getName with "Channel" plus number+1, and getDevice with the
	 * DVR.
	 */
	private PlaybackChannel channel(int id) {
		return stub(PlaybackChannel.class, (p, m, a) -> m.getName().equals("getRecords")
				? Arrays.asList(new ArchiveRecord(null, REC, REC + HOUR)) : m.getName().equals("getId") ? (Object) id
						: m.getName().equals("getName") ? "Channel " + (id + 1) : m.getName().equals("getDevice") ? dvr : null);
	}

	/** The services the activators take from OSGi */
	private void services() throws Exception {
		set(ru.evvetro.cms.playback.Activator.class, "accessControlService", fake(AccessControlService.class, fake(UserSession.class, true)));
		DeviceRegistryEntry entry = new DeviceRegistryEntry(1, "DVR", "test", "test", "");
		set(Activator.class, "playbackProviderRegistry", new PlaybackProviderRegistry(stub(DevicesRegistry.class,
				(p, m, a) -> m.getName().equals("getAll") ? Arrays.asList(entry) : m.getName().equals("getDevice") ? dvr : null)));
		set(Activator.class, "archiveSearch", fake(ArchiveSearchService.class, null));
		set(Activator.class, "favoritesService", fake(FavoritesService.class, Collections.emptyList()));
		set(Activator.class, "progressService", stub(ProgressService.class, (p, m, a) -> {
			((IRunnable) a[0]).run();
			return null;
		}));
	}

	/**
	 * Sends a left-button single click straight to the diagram's listeners, in diagram
	 * coordinates.
	 */
	private void mouse(int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		event.count = 1;
		diagram.notifyListeners(type, event);
	}

	/**
	 * Pumps the display until the condition holds or 5 s pass, then asserts it; when the queue is
	 * empty, a 10 ms timer wakes sleep() so the condition is checked again.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long until = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().timerExec(10, () -> {});
				Display.getDefault().sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The field is static, hence the null target.
	 */
	private static void set(Class<?> type, String field, Object value) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Methods declared by Object get their own answers: identity equals, hash 0 and the interface
	 * name as toString. Every other call goes to answers.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getDeclaringClass() != Object.class
				? answers.invoke(p, m, a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : type.getName());
	}

	/**
	 * The answer goes to boolean methods and to methods whose return type it is an instance of;
	 * all others get null.
	 */
	private static <T> T fake(Class<T> type, Object answer) {
		return stub(type, (p, m, a) -> m.getReturnType() == boolean.class || m.getReturnType().isInstance(answer) ? answer : null);
	}
}
