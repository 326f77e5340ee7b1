/*
 * A real PlaybackContext and PlaybackStateControl are driven here against in-test Dvr devices
 * shown in a split screen. The static services of the playback Activator are replaced by
 * reflection in services(). The decoder service stub writes "+" to decoders for each
 * startDecoderThread call and "-" for any other call, and each Dvr writes the plays and stops it
 * is asked for to its calls list. Most assertions compare those two logs as text. The test class
 * is also a state listener, and it keeps the last list of speeds it is told about. All tests share
 * one Display, which is disposed after the class.
 */
package ru.evvetro.cms.playback;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Test;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.ac.service.UserSession;
import ru.evvetro.cms.audio.AudioService;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.api.state.DefaultPlayback;
import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl.State;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.data.states.Search;
import ru.evvetro.cms.core.exceptions.base.DeviceBusyException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecoderService;
import ru.evvetro.cms.playback.api.PlaybackProviderProxy;
import ru.evvetro.cms.playback.context.PlaybackContext;
import ru.evvetro.cms.playback.controllers.recordscache.RecordsCache;
import ru.evvetro.cms.playback.proxy.PlaybackProviderRegistry;
import ru.evvetro.cms.playback.view.components.PlayerControlBar;
import ru.evvetro.cms.playback.view.components.VideoView;

/** Playback context over a split screen (Xvfb + Mesa) with an in-test DVR holding one hour of archive. */
public class PlaybackContextTest implements PlaybackStateListener {

	/**
	 * MIN is one minute in milliseconds. REC is the record's start, built in the default time
	 * zone, and the tests use it only as a base for relative times.
	 */
	private static final long MIN = 60000L;
	private static final long REC = new Calendar.Builder().setDate(2024, Calendar.MARCH, 12).setTimeOfDay(10, 0, 0).build().getTimeInMillis();

	private static final Display display = new Display(); // one for all tests: the design settings keep its images
	/**
	 * JUnit builds a new instance for each test method, so each test gets a new Dvr and an empty
	 * decoder log.
	 */
	private final Dvr dvr = new Dvr();
	private final List<String> decoders = new ArrayList<>();
	/**
	 * speeds is null until notifyAvaibleSpeeds is called.
	 */
	private List<Double> speeds;

	@AfterClass
	public static void tearDown() {
		display.dispose();
	}

	@Test
	public void playsChangesSpeedGoesAndStopsThroughTheDevice() throws Exception {
		PlaybackStateControl state = new PlaybackStateControl();
		state.addStateListener(this);
		PlaybackContext context = new PlaybackContext(state);
		VideoView view = splitScreen(context);
		List<PlaybackChannel> channels = services(dvr).get(0).getPlaybackChannels();
		context.setChannelsToSlots(new ArrayList<Channel>(channels), Arrays.asList(view.getSlots()[0], view.getSlots()[1]));
		context.processChannels();
		// The speeds listed are 1, then 2, 4 and 8, which are the values offered both by
		// getAvaibleForwardSpeeds and by getAvaibleBackwardSpeeds. 16 is offered only forward.
		assertEquals(Arrays.asList(1d, 2d, 4d, 8d), speeds);

		state.go(REC + 10 * MIN);
		state.forward();
		assertEquals(State.FORWARD, state.getState());
		// Playing forward from ten minutes in starts one decoder for each of the two slots.
		assertEquals("[+, +]", decoders.toString());
		state.setSpeed(4);
		// The log keeps the requested time, -30, while playForward maps any time before REC to
		// REC.
		state.go(REC - 30 * MIN); // before the record: the device starts at its beginning
		assertEquals(REC, state.getTime());
		state.backward();
		state.stop();
		assertEquals(State.STOP, state.getState());
		// Four plays run (forward 10 at x1, forward 10 at x4, forward -30 and backward 0), and
		// each is followed by a stop. Each play starts both decoders and each stop stops both,
		// which gives 16 entries.
		assertEquals("[+, +, -, -, +, +, -, -, +, +, -, -, +, +, -, -]", decoders.toString());

		state.go(REC + 90 * MIN);
		try {
			// At 90 minutes in, playForward finds 0, the task throws RecordAbsentException, and
			// the state stays STOP. The device log then ends with the play and no stop after it.
			state.forward();
			fail();
		} catch (RecordAbsentException expected) {
		}
		assertEquals(State.STOP, state.getState());
		assertEquals("[forward 10 x1.0, stop, forward 10 x4.0, stop, forward -30 x4.0, stop, backward 0 x4.0, stop, forward 90 x4.0]",
				dvr.calls.toString());

		// The cache reports the last go time, even though that play failed, and the record
		// starting at REC.
		RecordsCache cache = new RecordsCache(channels.get(1), state);
		assertEquals(REC + 90 * MIN, cache.getCurrentTime());
		assertEquals(REC, cache.getRecords().get(0).getStart());

		context.closeAll();
		// closeAll leaves the listener with an empty list of speeds.
		assertEquals(Collections.emptyList(), speeds);
	}

	@Test
	public void closingTheLastSlotOfOneDvrLeavesTheOtherPlaying() throws Exception {
		Dvr other = new Dvr();
		PlaybackStateControl state = new PlaybackStateControl();
		PlaybackContext context = new PlaybackContext(state);
		VideoView view = splitScreen(context);
		List<PlaybackProviderProxy> devices = services(dvr, other);
		context.setChannelsToSlots(Arrays.<Channel>asList(devices.get(0).getPlaybackChannels().get(0),
				devices.get(1).getPlaybackChannels().get(0)), Arrays.asList(view.getSlots()[0], view.getSlots()[1]));
		context.processChannels();
		state.go(REC + 10 * MIN);
		state.forward();
		// Closing the slot of the first DVR stops both decoders and restarts only the other one,
		// giving "+, +, -, -, +". The other DVR is stopped and played again from the same time and
		// speed.
		view.getSlots()[0].notifyClose();
		assertEquals(State.FORWARD, state.getState());
		assertEquals("[forward 10 x1.0, stop, forward 10 x1.0]", other.calls.toString());
		assertEquals("[+, +, -, -, +]", decoders.toString());
	}

	@Test
	public void channelsBeyondTheLayoutsSlotsAreLeftOut() throws Exception {
		PlaybackStateControl state = new PlaybackStateControl();
		PlaybackContext context = new PlaybackContext(state);
		VideoView view = splitScreen(context);
		// There are two channels but only one slot, so only channel 0 is added on the device and
		// only one decoder starts.
		context.setChannelsToSlots(new ArrayList<Channel>(services(dvr).get(0).getPlaybackChannels()), Arrays.asList(view.getSlots()[0]));
		context.processChannels();
		state.go(REC + 10 * MIN);
		state.forward();
		assertEquals(Arrays.asList(dvr.channels.get(0)), dvr.getSelectedPlaybackChannels());
		assertEquals("[+]", decoders.toString());
	}

	@Test
	public void aGoWhileStoppedShowsItsTimeInTheControlBar() throws Exception {
		PlaybackStateControl state = new PlaybackStateControl();
		Shell shell = new Shell(display);
		state.addStateListener(new PlayerControlBar(shell, SWT.NONE, state));
		// The go runs on another thread and the test waits for it. The loop then pumps the Display
		// for up to 5 s, until some Label in the shell shows the time formatted by DateFormat's
		// default time format.
		Executors.newSingleThreadExecutor().submit(() -> { // as the favorites and the diagram go, in a ProgressService thread
			state.go(REC + 10 * MIN);
			return null;
		}).get();
		String shown = DateFormat.getTimeInstance().format(new Date(REC + 10 * MIN));
		for (long end = System.currentTimeMillis() + 5000; !shows(shell, shown) && System.currentTimeMillis() < end;) {
			display.readAndDispatch();
		}
		assertTrue(shows(shell, shown));
		shell.dispose();
	}

	private static boolean shows(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			// && binds tighter than ||. A child matches when it is a Label with exactly this text,
			// or when it is a Composite that holds such a Label at any depth.
			if (child instanceof Label && text.equals(((Label) child).getText()) || child instanceof Composite && shows((Composite) child, text)) {
				return true;
			}
		}
		return false;
	}

	private static VideoView splitScreen(PlaybackContext context) {
		// Each call opens a new shell on the shared display. Its VideoView fills the shell and
		// becomes the context's split screen.
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		VideoView view = new VideoView(shell, SWT.NONE);
		context.setSplitScreen(view);
		return view;
	}

	@Test
	public void aDeviceBusyInAnotherThreadRefusesConnectReconnectAndPlay() throws Exception {
		ExecutorService holder = Executors.newSingleThreadExecutor();
		// synchronize runs on the holder thread, so the device is held by a thread other than the
		// test's.
		holder.submit(dvr::synchronize).get(); // that thread holds the device until it frees it
		try {
			for (DeviceState busyIn : Arrays.asList(dvr.states.getDisconnected(),
					dvr.states.getErrorDisconnected(), dvr.states.getIdle())) {
				// In each state, connect (or playForward in the idle state) must throw
				// DeviceBusyException and must leave that same state object in place.
				dvr.setState(busyIn);
				try {
					if (busyIn instanceof Idle) {
						dvr.playForward(REC, REC + MIN);
					} else {
						dvr.connect();
					}
					fail(busyIn.toString());
				} catch (DeviceBusyException expected) {
				}
				assertSame(busyIn, dvr.getState());
			}
		} finally {
			// free is submitted to the same single thread that took the device, so the release
			// comes from its holder.
			holder.submit(dvr::free).get();
			holder.shutdown();
		}
	}

	/** Sets the services the activator takes from OSGi; returns the DVRs as the playback registry gives them */
	private List<PlaybackProviderProxy> services(Dvr... dvrs) throws Exception {
		set("accessControlService", fake(AccessControlService.class, fake(UserSession.class, true)));
		set("audioService", fake(AudioService.class, null));
		set("decoderService", stub(DecoderService.class, (p, m, a) -> {
			// Every call returns a fresh fake decoder, so the context always gets a non-null
			// decoder back.
			decoders.add(m.getName().equals("startDecoderThread") ? "+" : "-");
			return fake(CommonDecoder.class, null);
		}));
		// The entry ids start at 1, and entry i maps to dvrs[i]. The registry stub answers
		// getDevice by looking up the argument's index in entries, and getAll with the whole list.
		List<DeviceRegistryEntry> entries = new ArrayList<>();
		for (int i = 0; i < dvrs.length; i++) {
			entries.add(new DeviceRegistryEntry(i + 1, "DVR" + i, "test", "test", ""));
		}
		PlaybackProviderRegistry registry = new PlaybackProviderRegistry(stub(DevicesRegistry.class, (p, m, a) ->
				m.getName().equals("getAll") ? entries : m.getName().equals("getDevice") ? dvrs[entries.indexOf(a[0])] : null));
		set("playbackProviderRegistry", registry);
		List<PlaybackProviderProxy> devices = new ArrayList<>();
		for (DeviceRegistryEntry entry : entries) {
			// The cast relies on the registry handing out PlaybackProviderProxy objects that wrap
			// the Dvrs.
			devices.add((PlaybackProviderProxy) registry.getDevice(entry));
		}
		return devices;
	}

	private static void set(String field, Object value) throws Exception {
		// The fields are static fields of this package's Activator, so the value passed is set
		// with null as the target.
		java.lang.reflect.Field f = Activator.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answers) {
		// This is the same proxy helper as in the other test: Object's methods are answered here,
		// and all interface methods go to the handler.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getDeclaringClass() != Object.class
				? answers.invoke(p, m, a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : type.getName());
	}

	private static <T> T fake(Class<T> type, Object answer) {
		// A method gets answer when it returns boolean or when answer is an instance of its return
		// type, and null otherwise. For example, fake(UserSession.class, true) answers true to
		// every permission check.
		return stub(type, (p, m, a) -> m.getReturnType() == boolean.class || m.getReturnType().isInstance(answer) ? answer : null);
	}

	@Override
	public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds) {
		speeds = avaibleSpeeds;
	}

	@Override
	public void notifyTimeChanged(PlaybackStateControl sender) {
	}

	@Override
	public void notifyStateChanged(PlaybackStateControl sender, State newState) {
	}

	@Override
	public void notifyGo(PlaybackStateControl sender, long from, long to) {
	}

	@Override
	public void notifySpeedChanged(PlaybackStateControl sender, double newSpeed) {
	}

	/** Two channels, each with the record [REC, REC + 1 h); logs what is asked of the device (times in minutes from REC) */
	private static class Dvr extends AbstractStateProvider implements PlaybackProvider {
		/**
		 * Plays are written as direction, minutes from REC and speed, and "stop" is written when a
		 * stop runs.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * The device states come from this factory, whose playback state is DefaultPlayback. There
		 * is no live view or search state.
		 */
		final AbstractDeviceStateFactory states = new AbstractDeviceStateFactory(this) {
			public Playback getPlayback() {
				return new DefaultPlayback(this);
			}

			public LiveView getLiveView() {
				return null;
			}

			public Search getSearch() {
				return null;
			}
		};
		final List<PlaybackChannel> channels = Arrays.asList(new Ch(0), new Ch(1));
		/**
		 * speed stays 0 until the state lets a setSpeed action run. It is written to the log with
		 * each play.
		 */
		double speed;

		Dvr() {
			// Every operation below goes through getDeviceState, so the current state decides
			// whether the action runs or throws. DeviceBusyException in the busy test comes from
			// that check.
			setState(states.getInitalState());
		}

		public void connect() throws ru.evvetro.cms.core.exceptions.DeviceException {
			getDeviceState().connect(() -> {});
		}

		public List<PlaybackChannel> getPlaybackChannels() throws ru.evvetro.cms.core.exceptions.DeviceException {
			getDeviceState().getChannels(() -> {});
			return channels;
		}

		public List<PlaybackChannel> getSelectedPlaybackChannels() {
			List<PlaybackChannel> selected = new ArrayList<>();
			for (PlaybackChannel channel : channels) {
				if (channel.isAdded()) selected.add(channel);
			}
			return selected;
		}

		public long playForward(long from, long to) throws RecordAbsentException, ru.evvetro.cms.core.exceptions.DeviceException {
			// The found start is REC for a time before REC, the time itself within the hour, and 0
			// past the end. For example, REC - 30 min gives REC, and REC + 90 min gives 0.
			return play("forward", from, from < REC ? REC : from < REC + 60 * MIN ? from : 0);
		}

		public long playBackward(long from, long to) throws RecordAbsentException, ru.evvetro.cms.core.exceptions.DeviceException {
			// Backward play goes from to. At or after the end it starts at the record's last
			// millisecond, within the record it starts at to, and before REC the found value is 0.
			return play("backward", to, to >= REC + 60 * MIN ? REC + 60 * MIN - 1 : to >= REC ? to : 0);
		}

		private long play(String direction, long time, final long found) throws RecordAbsentException, ru.evvetro.cms.core.exceptions.DeviceException {
			// floorDiv rounds down, so a time 1 ms before REC is written as -1, not 0.
			calls.add(direction + " " + Math.floorDiv(time - REC, MIN) + " x" + speed);
			// Both directions go through the state's playForward. The task throws
			// RecordAbsentException when nothing was found, and found = 0 never collides with a
			// real start, since REC is not 0.
			getDeviceState().playForward(new PlaybackTask() {
				public void run() throws RecordAbsentException {
					if (found == 0) throw new RecordAbsentException();
				}

				public long getFoundRecordStart() {
					return found;
				}
			});
			return found;
		}

		public void stop() throws ru.evvetro.cms.core.exceptions.DeviceException {
			// "stop" is written only if the state runs the action.
			getDeviceState().stop(() -> calls.add("stop"));
		}

		public void setSpeed(double speed) {
			// The new speed is stored only if the state runs the action.
			getDeviceState().setSpeed(() -> this.speed = speed);
		}

		public double[] getAvaibleForwardSpeeds() {
			return new double[] {2, 4, 8, 16};
		}

		public double[] getAvaibleBackwardSpeeds() {
			return new double[] {2, 4, 8};
		}

		public boolean hasDayRecords(Calendar day) {
			return false;
		}

		public ArchiveSearchModuleFactory[] getSearchModuleFactories() {
			return new ArchiveSearchModuleFactory[0];
		}

		public boolean ping() {
			return true;
		}

		public boolean isPinging() {
			return false;
		}

		public void disconnect() {
		}

		private class Ch implements PlaybackChannel {
			final int id;
			boolean added;

			Ch(int id) {
				this.id = id;
			}

			public List<ArchiveRecord> getRecords(Calendar start, Calendar end, boolean withThumbs) {
				// The one record [REC, REC + 1 h) is returned when it overlaps the asked range,
				// and an empty list otherwise. end must not be null.
				return start.getTimeInMillis() < REC + 60 * MIN && end.getTimeInMillis() > REC
						? Arrays.asList(new ArchiveRecord(null, REC, REC + 60 * MIN)) : new ArrayList<ArchiveRecord>();
			}

			public void add() {
				added = true;
			}

			public void remove() {
				added = false;
			}

			public boolean isAdded() {
				return added;
			}

			/**
			 * The channels give no frames, so the tests check the logs and states, not the video.
			 */
			public Frame readFrame() {
				return null;
			}

			/**
			 * The channel reports its enclosing Dvr as its device.
			 */
			public PlaybackProvider getDevice() {
				return Dvr.this;
			}

			public int getId() {
				return id;
			}

			public String getName() {
				return null;
			}

			public void turnOnAudio() {
			}

			public void turnOffAudio() {
			}

			public void turnOnAudio(IAudioTrack track) {
			}
		}
	}
}
