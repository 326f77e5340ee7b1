/*
 * Runs ArchiveSearchServiceImpl over in-memory DVRs built from dynamic proxies and checks what
 * reaches the test, which registers itself as SearchClient: notify turns each result into a
 * "device/channel@minute, events" string, searchStart keeps the provider list and searchDone
 * counts completions. Each Dvr answers as a PlaybackProvider with three channels, and each Module
 * filters the fixed ARCHIVE table by channel, time range and event bits. search() returns threads,
 * which join waits for before any assertion. The favorites test instead stores a result through
 * FavoriteSearchResultServiceImpl in the db directory and reads it back with new service
 * instances.
 */
package ru.evvetro.cms.archive.search;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.archive.search.service.impl.ArchiveSearchServiceImpl;
import ru.evvetro.cms.archive.search.service.impl.FavoriteSearchResultServiceImpl;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcDevicesRegistryRepository;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.impl.FavoritesServiceImpl;

/** Archive search over in-test DVRs through ArchiveSearchServiceImpl/SearchThread; favorites on H2 in target/db. */
public class ArchiveSearchServiceTest implements SearchClient {

	/**
	 * T is the archive's base time; MIN and H are a minute and an hour in milliseconds, so each
	 * ARCHIVE time is T plus whole minutes.
	 */
	private static final long T = 1710237600000L, MIN = 60000L, H = 60 * MIN;
	/**
	 * A module matches a row when its event mask shares any bit with the row's bits.
	 */
	private static final int MOTION = 2, DI = 4;
	/** channel, minute after T, event bits (as the C-String DVR reports them) */
	private static final int[][] ARCHIVE = {{0, 10, MOTION}, {0, 70, MOTION}, {1, 20, MOTION}, {2, 30, MOTION | DI}, {2, 40, DI}, {1, 90, DI}};

	/**
	 * Results and completions arrive from search threads, hence the copy-on-write list and the
	 * atomic counter.
	 */
	private final List<String> results = new CopyOnWriteArrayList<>();
	private final AtomicInteger done = new AtomicInteger();
	/**
	 * Written by searchStart on a search thread and read only after join.
	 */
	private List<PlaybackProvider> started;

	@Test
	public void searchesEachDeviceInItsThreadByTimeRangeEventsAndChannels() throws Exception {
		Dvr a = new Dvr("a", false), b = new Dvr("b", false);
		ArchiveSearchServiceImpl service = new ArchiveSearchServiceImpl();
		service.addSearchResultClient(this);
		// Two modules share Dvr a. Trace: a, channels 0 and 2, first hour, MOTION gives a/0@10 and
		// a/2@30 (minute 70 is outside [T, T + H)); b, channel 1, DI gives b/1@90; a, channel 1,
		// DI gives a/1@90.
		join(service.search(Arrays.<ArchiveSearchModule>asList(new Module(a, T, T + H, MOTION, 0, 2),
				new Module(b, T, T + 2 * H, DI, 1), new Module(a, T, T + 2 * H, DI, 1))));
		// The providers are the distinct devices in first-seen order: a appears once though two
		// modules use it.
		assertEquals(Arrays.asList(a.device, b.device), started);
		// searchDone fires once for the whole search, not once per device.
		assertEquals(1, done.get());
		assertFalse(service.isSearching());
		// a is connected once for both of its modules.
		assertEquals(1, a.connects);
		// Threads report in any order, so results are sorted before comparing.
		Collections.sort(results);
		assertEquals(Arrays.asList("a/0@10, Motion On", "a/1@90, DI On", "a/2@30, Motion On, DI On", "b/1@90, DI On"), results);
	}

	@Test
	public void aFailingDeviceEndsItsSearchWhileTheOtherReports() throws Exception {
		Dvr ok = new Dvr("ok", false), failing = new Dvr("failing", true);
		ArchiveSearchServiceImpl service = new ArchiveSearchServiceImpl();
		service.addSearchResultClient(this);
		// failing throws from connect, so none of its channels report, while ok's channel 0 motion
		// rows at minutes 10 and 70 still arrive.
		join(service.search(Arrays.<ArchiveSearchModule>asList(new Module(failing, T, T + 2 * H, MOTION | DI, 0, 1, 2),
				new Module(ok, T, T + 2 * H, MOTION, 0))));
		assertEquals(1, done.get());
		assertFalse(service.isSearching());
		// No sort needed: one module reports, walking ARCHIVE in table order.
		assertEquals(Arrays.asList("ok/0@10, Motion On", "ok/0@70, Motion On"), results);
	}

	@Test
	public void aSearchInterruptedWhileWaitingForTheDeviceStopsWithoutConnecting() throws Exception {
		Dvr busy = new Dvr("busy", false);
		// busy makes synchronize sleep 10 s, keeping the search waiting on the device.
		busy.busy = true;
		ArchiveSearchServiceImpl service = new ArchiveSearchServiceImpl();
		service.addSearchResultClient(this);
		Thread[] threads = service.search(Arrays.<ArchiveSearchModule>asList(new Module(busy, T, T + 2 * H, MOTION, 0),
				new Module(busy, T, T + 2 * H, DI, 1)));
		// Gives the search thread time to reach synchronize before the interrupt.
		Thread.sleep(300);
		// Interrupting during that wait must end the search: no connect, no results, and
		// searchDone still fires once.
		threads[0].interrupt();
		join(threads);
		assertEquals(0, busy.connects);
		assertEquals(Collections.emptyList(), results);
		assertEquals(1, done.get());
	}

	@Test
	public void favoriteFromAResultIsStoredReadBackAfterRestartAndRemoved() throws Exception {
		// Starts from an empty db directory so only this favorite is read back.
		delete(new File("db"));
		final DeviceRegistryEntry entry = new JdbcDevicesRegistryRepository(InternalDBConnectionProxy.getConnection())
				.insert(new DeviceRegistryEntry("dvr", "MDR-4500", "C-String", "127.0.0.1:9000"));
		final Dvr dvr = new Dvr("dvr", false);
		// getAll lists the one entry, getDevice returns the in-test DVR, getDeviceRegistryEntry
		// returns the entry, and every other call returns null.
		DevicesRegistry registry = proxy(DevicesRegistry.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return m.getName().equals("getAll") ? Arrays.asList(entry)
						: m.getName().equals("getDevice") ? dvr.device : m.getName().equals("getDeviceRegistryEntry") ? entry : null;
			}
		});
		FavoriteSearchResultServiceImpl favorites = new FavoriteSearchResultServiceImpl(new FavoritesServiceImpl(registry), registry);
		// A result on channel 2 from minute 30 to 31 with both events, plus an 8 by 6, 24-bit
		// thumbnail so image data is stored too.
		ArchiveSearchResult result = new ArchiveSearchResult(2, T + 30 * MIN, T + 31 * MIN, null, null,
				Arrays.<Event>asList(new MotionOn(), new DiOn()));
		result.setChannel(dvr.channels.get(2));
		result.setThumbImageData(new ImageData(8, 6, 24, new PaletteData(0xff0000, 0xff00, 0xff)));
		favorites.add(result);
		assertTrue(favorites.contains(result));

		// A second instance must read the favorite back from the database, as after a restart.
		FavoriteSearchResultServiceImpl restarted = new FavoriteSearchResultServiceImpl(new FavoritesServiceImpl(registry), registry);
		final List<ArchiveSearchResult> removed = new ArrayList<>();
		restarted.addModificationListener(new FavoriteSearchResultService.ModificationListener() {
			public void favoriteAdded(ArchiveSearchResult result) {
			}

			public void favoriteRemoved(ArchiveSearchResult result) {
				removed.add(result);
			}
		});
		ArchiveSearchResult read = restarted.getAll().iterator().next();
		// compare gives 0 when the stored fields match, and the read result must hold the
		// identical channel proxy, not a copy.
		assertEquals(0, restarted.compare(result, read));
		assertSame(dvr.channels.get(2), read.getChannel());
		assertEquals(8, read.getThumbImageData().width);

		// Removing notifies the listener with that result, and a third instance confirms nothing
		// is left in storage.
		restarted.remove(read);
		assertEquals(Arrays.asList(read), removed);
		assertFalse(restarted.contains(result));
		assertTrue(new FavoriteSearchResultServiceImpl(new FavoritesServiceImpl(registry), registry).getAll().isEmpty());
	}

	@Override
	public void notify(ArchiveSearchResult r) {
		// Recovers the Dvr from the device proxy's handler for its name. Example: channel 2 at T +
		// 30 minutes with both events gives "a/2@30, Motion On, DI On".
		StringBuilder s = new StringBuilder(((Dvr) Proxy.getInvocationHandler(r.getChannel().getDevice())).name);
		s.append('/').append(r.getChannelId()).append('@').append((r.getTime() - T) / MIN);
		for (Event e : r.getEvents()) {
			s.append(", ").append(e.getName());
		}
		results.add(s.toString());
	}

	@Override
	public void searchStart(List<PlaybackProvider> providers) {
		started = providers;
	}

	@Override
	public void searchDone() {
		done.incrementAndGet();
	}

	/**
	 * Waits at most 10 s per thread, so a hung search fails the asserts that follow instead of
	 * blocking the run.
	 */
	private static void join(Thread[] threads) throws InterruptedException {
		for (Thread t : threads) {
			t.join(10000);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
	}

	/**
	 * A DVR with three channels holding ARCHIVE, connected after connect(); a failing one cannot be connected; a busy
	 * one is locked by another user, so synchronize() waits long.
	 */
	private static class Dvr implements InvocationHandler {
		final String name;
		final boolean failing;
		/**
		 * Every call on device comes to this handler; each channel is its own proxy answering
		 * getId with its index, getDevice with device and anything else with "ch" plus the index.
		 */
		final PlaybackProvider device = proxy(PlaybackProvider.class, this);
		final List<PlaybackChannel> channels = new ArrayList<>();
		/**
		 * Counts connect calls; read by the test after the threads are joined.
		 */
		int connects;
		volatile boolean busy;

		Dvr(String name, boolean failing) {
			this.name = name;
			this.failing = failing;
			for (int i = 0; i < 3; i++) {
				final int id = i;
				channels.add(proxy(PlaybackChannel.class, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						return m.getName().equals("getId") ? id : m.getName().equals("getDevice") ? device : "ch" + id;
					}
				}));
			}
		}

		public Object invoke(Object p, Method m, Object[] args) throws DeviceException, InterruptedException {
			switch (m.getName()) {
			// Identity equals and hashCode let the service tell devices apart, so a appears once
			// in the started list.
			case "equals":
				return p == args[0];
			case "hashCode":
				return System.identityHashCode(p);
			case "connect":
				connects++;
				if (failing) {
					throw new DeviceException("no answer from " + name);
				}
				return null;
			case "synchronize":
				if (busy) {
					Thread.sleep(10000);
				}
				// A Connected state only after a connect on a DVR that is not failing; null
				// otherwise.
				return connects > 0 && !failing ? proxy(Connected.class, this) : null;
			case "getPlaybackChannels":
				return channels;
			default:
				return null;
			}
		}
	}

	/** Searches its DVR's archive like the C-String module: selected channels, [from, to), any of the event bits. */
	private static class Module extends ArchiveSearchModule {
		final Dvr dvr;
		final long from, to;
		final int events;
		final int[] channels;

		Module(Dvr dvr, long from, long to, int events, int... channels) {
			super(dvr.device);
			this.dvr = dvr;
			this.from = from;
			this.to = to;
			this.events = events;
			this.channels = channels;
		}

		/**
		 * Walks ARCHIVE once per selected channel, so results come channel by channel in table
		 * order; a row matches on its channel, inside [from, to), sharing a bit with events, and
		 * gets MotionOn then DiOn for its set bits, lasting one minute.
		 */
		public void search(SearchClient client) {
			for (int ch : channels) {
				for (int[] r : ARCHIVE) {
					long time = T + r[1] * MIN;
					if (r[0] == ch && time >= from && time < to && (r[2] & events) != 0) {
						List<Event> ev = new ArrayList<>();
						if ((r[2] & MOTION) != 0) {
							ev.add(new MotionOn());
						}
						if ((r[2] & DI) != 0) {
							ev.add(new DiOn());
						}
						ArchiveSearchResult result = new ArchiveSearchResult(ch, time, time + MIN, null, null, ev);
						result.setChannel(dvr.channels.get(ch));
						client.notify(result);
					}
				}
			}
		}

		public void initParametersBeforeSearch() {
		}

		public void initBeforeGetCriteriaComposite() {
		}

		public Composite getCriteriaComposite(Composite parent) {
			return null;
		}

		/**
		 * Reports no problems, so every module counts as valid.
		 */
		public List<String> validate() {
			return Collections.emptyList();
		}
	}
}
