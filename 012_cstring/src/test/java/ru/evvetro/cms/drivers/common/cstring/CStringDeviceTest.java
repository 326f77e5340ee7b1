/*
 * Drives CStringDevice end to end against one CStringDvr, started for the whole class with login
 * admin, password 1111 and four channels. Each test opens its own device through connect. connect
 * builds a connector, serializes it and lets the factory parse it back, so every test also runs
 * the connector round trip. The tests cover the password check, live frames per channel, day and
 * record lookups, archive search, playback with stop, and the connector form of the factory GUI.
 * Each test that connects also disconnects, and the server stops only after all tests have run.
 */
package ru.evvetro.cms.drivers.common.cstring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cstringdvr.CStringDvr;
import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.exceptions.connection.PasswordException;
import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.cstring.factory.CStringConnector;
import ru.evvetro.cms.drivers.common.cstring.factory.CStringDeviceFactory;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocol.data.ArchiveEventType;

/** CStringDevice against the DVR stand-in on loopback. */
public class CStringDeviceTest {

	private static CStringDvr dvr;

	@BeforeClass
	public static void startDvr() throws Exception {
		// Both ports are given as 0. connect later reads the ports in use back through
		// getCommandPort and getStreamPort.
		dvr = new CStringDvr("admin", "1111", 4).start(0, 0);
	}

	@AfterClass
	public static void stopDvr() throws Exception {
		dvr.stop();
	}

	/**
	 * connect() is called inside this helper, so a refused password surfaces as an exception
	 * thrown from here. The model string names the models the factory is asked to build a device
	 * for.
	 */
	private static CStringDevice connect(String password) throws Exception {
		CStringDeviceFactory factory = new CStringDeviceFactory();
		String connector = new CStringConnector("127.0.0.1", dvr.getCommandPort(), dvr.getStreamPort(), "admin", password, 4)
				.serialize();
		CStringDevice device = (CStringDevice) factory.createDevice(factory.createConnector(connector), "MDR-4500, MDR-4600, MDR-4700");
		device.connect();
		return device;
	}

	/**
	 * Returns local midnight of today shifted by days. For example, midnight(-1) is yesterday at
	 * 00:00:00.000, which the archive tests use as their time origin.
	 */
	private static Calendar midnight(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	@Test
	public void refusesWrongPassword() throws Exception {
		try {
			connect("2222");
			fail();
		} catch (PasswordException e) {
			// the DVR answered "wrong password"
		}
	}

	@Test
	public void showsLiveFramesPerChannel() throws Exception {
		CStringDevice device = connect("1111");
		List<? extends LiveChannel> channels = device.getLiveChannels();
		// Only channels 1 and 3 of the four are added, and processLiveChannels then acts on the
		// added ones.
		channels.get(1).add();
		channels.get(3).add();
		device.processLiveChannels();
		// Channel 1 is read to its third frame before channel 3 is touched, so each channel's
		// frames must be held apart. Sequence numbers count from 0 within each channel.
		for (int id : new int[] { 1, 3 }) {
			for (int i = 0; i < 3; i++) {
				VideoFrame frame = (VideoFrame) channels.get(id).readFrame();
				assertEquals(id, frame.getChannelId());
				assertEquals(i, frame.getSequenceNumber());
				assertTrue(i > 0 || frame.getData()[4] == 0x67);
			}
		}
		channels.get(1).remove();
		channels.get(3).remove();
		// Processing again after both removals must leave the device in the Idle state.
		device.processLiveChannels();
		assertTrue(device.getState() instanceof Idle);
		device.disconnect();
	}

	@Test
	public void readsDaysAndRecordsAndEvents() throws Exception {
		CStringDevice device = connect("1111");
		assertTrue(device.hasDayRecords(midnight(0)));
		assertFalse(device.hasDayRecords(midnight(1)));
		Calendar day = midnight(-1);
		// Asks channel 2 for yesterday's records, with null and false as the remaining arguments.
		List<ArchiveRecord> records = device.getPlaybackChannels().get(2).getRecords(day, null, false);
		long start = day.getTimeInMillis();
		// continuous, motion in minutes 20-24, continuous
		assertEquals(start + 20 * 60000, records.get(0).getEnd());
		assertEquals(ArchiveEventType.MOTION, records.get(1).getEvent());
		assertEquals(start + 25 * 60000, records.get(1).getEnd());
		assertEquals(ArchiveEventType.CONTINUOUS, records.get(2).getEvent());
		// Searches channel 2 over the first three hours of yesterday, with 0x02 as the first
		// argument. The second of the three results, converted back with fromDVRTime, must fall at
		// 01:20, that is start + 3600000 + 20 * 60000 ms.
		List<SearchResult> events = device.getProtocolImpl().search(0x02, 2, device.toDVRTime(start),
				device.toDVRTime(start + 3 * 3600000));
		assertEquals(3, events.size());
		assertEquals(start + 3600000 + 20 * 60000, device.fromDVRTime(events.get(1).getUtcTime()));
		device.disconnect();
	}

	@Test
	public void playsBackAndStops() throws Exception {
		CStringDevice device = connect("1111");
		PlaybackChannel channel = device.getPlaybackChannels().get(2);
		channel.add();
		// The start is 10:00 yesterday, midnight plus 10 * 3600000 ms. playForward is asked for
		// one hour from there and must report that same start.
		long start = midnight(-1).getTimeInMillis() + 10 * 3600000;
		assertEquals(start, device.playForward(start, start + 3600000));
		for (int i = 0; i < 5; i++) {
			VideoFrame frame = (VideoFrame) channel.readFrame();
			assertEquals(i, frame.getSequenceNumber());
			// Frame i is dated start + i * FRAME_MS, so frame 4 lies four frame intervals after
			// 10:00.
			assertEquals(start + i * CStringDvr.FRAME_MS, frame.getDate());
		}
		device.stop();
		assertTrue(device.getState() instanceof Idle);
		// the command session is still in step after the stop
		assertTrue(device.hasDayRecords(midnight(0)));
		channel.remove();
		device.disconnect();
	}

	@Test
	public void connectorFormTakesAnotherConnector() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			// createGUI gets null as its first argument. createComposite needs a live shell as
			// parent, hence the Display and Shell above.
			ConnectorGUI gui = new CStringDeviceFactory().createGUI(null, "MDR-4500, MDR-4600, MDR-4700");
			gui.createComposite(shell);
			gui.setConnector(new CStringConnector("127.0.0.1", 5920, 5921, "admin", "1111", 4));
			CStringConnector other = new CStringConnector("127.0.0.1", 6000, 6001, "admin", "1111", 4);
			// A second setConnector must replace the first, so getConnector serializes to exactly
			// what other does.
			gui.setConnector(other);
			assertEquals(other.serialize(), gui.getConnector(null).serialize());
		} finally {
			// Runs even when an assertion fails, so the shell never outlives the test.
			shell.dispose();
		}
	}
}
