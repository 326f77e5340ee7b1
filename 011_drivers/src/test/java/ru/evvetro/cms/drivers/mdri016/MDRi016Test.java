/*
 * The MDRi016 driver is tested against a NadatelDvr running on loopback, started once for the
 * class with the login admin/1111 and stopped after all tests. Each test opens its own device
 * through connect(). That helper serialises an MDRi016Connector, builds the device from it through
 * the factory, and connects. The tests cover the live channels and their frame sequence numbers,
 * the size of requests with no fields, a refused login, playback from the next recorded hour, and
 * the day mask and record list.
 */
package ru.evvetro.cms.drivers.mdri016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nadateldvr.NadatelDvr;
import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.ChannelNameRequest;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.MACRequest;
import ru.evvetro.cms.drivers.mdri016.connector.MDRi016Connector;
import ru.evvetro.cms.drivers.mdri016.factory.MDRi016Factory;

/** MDRi016 against the DVR stand-in on loopback. */
public class MDRi016Test {

	private static NadatelDvr dvr;

	@BeforeClass
	public static void startDvr() throws Exception {
		// The DVR is started with port 0, and the tests read the port it uses through getPort.
		dvr = new NadatelDvr("admin", "1111").start(0);
	}

	@AfterClass
	public static void stopDvr() throws Exception {
		dvr.stop();
	}

	private static MDRi016 connect(String password) throws Exception {
		MDRi016Factory factory = new MDRi016Factory();
		// The connector goes through serialize and createConnector, so the factory builds the
		// device from the connector's text form.
		String connector = new MDRi016Connector("127.0.0.1", dvr.getPort(), "admin", password).serialize();
		MDRi016 device = (MDRi016) factory.createDevice(factory.createConnector(connector), "MDR-i016");
		device.connect();
		return device;
	}

	@Test
	public void connectsAndShowsLiveFramesInOrder() throws Exception {
		MDRi016 device = connect("1111");
		List<? extends LiveChannel> channels = device.getLiveChannels();
		// Index 15 is the last of the 16 channels, and its name is "CH16".
		assertEquals(16, channels.size());
		assertEquals("CH16", channels.get(15).getName());
		LiveChannel channel = channels.get(2);
		// add followed by processLiveChannels starts the stream. remove followed by
		// processLiveChannels stops it again before the disconnect.
		channel.add();
		device.processLiveChannels();
		// 3.5 s at 10 frames/s: a keep-alive reply comes in between the frames
		byte seq = -1;
		for (int i = 0; i < 35; i++) {
			VideoFrame frame = (VideoFrame) channel.readFrame();
			// SPS, PPS and IDR in one frame start a group with seq 0; the first frame is one
			boolean key = frame.getData()[4] == 0x67;
			// The sequence number is 0 on the first frame and on every key frame, and otherwise it
			// is one more than the previous frame's. For example, a key frame and then two more
			// frames give 0, 1, 2, and the next key frame goes back to 0.
			assertEquals(i == 0 || key ? 0 : seq + 1, frame.getSequenceNumber());
			// The first frame read must itself be a key frame.
			assertTrue(i > 0 || key);
			seq = frame.getSequenceNumber();
		}
		channel.remove();
		device.processLiveChannels();
		device.disconnect();
	}

	@Test
	public void requestsWithNoFieldsAreAsLongAsTheirHeadersSay() throws Exception {
		// the DVR reads as many bytes as the header's total packet size
		assertEquals(20, new ChannelNameRequest(7, Encryption.NONE).getContent().length);
		assertEquals(20, new MACRequest(7, Encryption.NONE).getContent().length);
	}

	@Test
	public void refusesWrongPassword() throws Exception {
		try {
			// A wrong password must make connect throw DeviceException. If connect returns, fail()
			// ends the test.
			connect("2222");
			fail();
		} catch (DeviceException e) {
			// the DVR closes the connection after refusing the login
		}
	}

	@Test
	public void playsBackFromTheNextRecord() throws Exception {
		MDRi016 device = connect("1111");
		PlaybackChannel channel = device.getPlaybackChannels().get(1);
		channel.add();
		// The start is two hours back at minute 55, so the search covers one hour from there.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, -2);
		start.set(Calendar.MINUTE, 55);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// minutes 50-59 are not recorded: the playback starts at the next hour
		long found = device.playForward(start.getTimeInMillis(), start.getTimeInMillis() + 3600000);
		// The found start is five minutes later, at the full hour. For example, a start at 08:55
		// gives 09:00.
		assertEquals(start.getTimeInMillis() + 5 * 60000, found);
		for (int i = 0; i < 5; i++) {
			VideoFrame frame = (VideoFrame) channel.readFrame();
			// The first five frames carry sequence numbers 0 to 4 and are FRAME_MS apart from the
			// found start.
			assertEquals((byte) i, frame.getSequenceNumber());
			assertEquals(found + i * NadatelDvr.FRAME_MS, frame.getDate());
		}
		// Playback is stopped before the channel is removed and the device disconnected.
		device.stop();
		channel.remove();
		device.disconnect();
	}

	@Test
	public void readsDayMaskAndRecords() throws Exception {
		MDRi016 device = connect("1111");
		Calendar day = Calendar.getInstance();
		// Today has records, and tomorrow has none.
		assertTrue(device.hasDayRecords(day));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(device.hasDayRecords(day));
		// Going back two days from tomorrow gives yesterday, which is then set to midnight.
		day.add(Calendar.DAY_OF_MONTH, -2);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// getRecords is called with a null end. The first record runs from midnight for
		// RECORDED_MINUTES, and the second starts one hour after midnight.
		List<ArchiveRecord> records = device.getPlaybackChannels().get(3).getRecords(day, null, false);
		assertEquals(day.getTimeInMillis(), records.get(0).getStart());
		assertEquals(day.getTimeInMillis() + NadatelDvr.RECORDED_MINUTES * 60000, records.get(0).getEnd());
		assertEquals(day.getTimeInMillis() + 3600000, records.get(1).getStart());
		device.disconnect();
	}
}
