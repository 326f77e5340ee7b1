/*
 * Tests the JES driver against one JesCamera with login root and password secret, started once for
 * the class. The tests cover live frames and PTZ commands, the refusal of a wrong password,
 * reading and writing a configuration page, a one-stream motion detection page with its mask, and
 * the connector round trip. Every camera interaction goes over HTTP to the local camera; the VMD
 * and connector tests need no camera.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jescamera.JesCamera;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.ptzcommands.Up;
import ru.evvetro.cms.core.exceptions.connection.AuthException;
import ru.evvetro.cms.core.exceptions.connector.DeserializeConnectorException;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam.StreamConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd.VmdConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.ApplyWorker;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.common.CommonConfiguration;
import ru.evvetro.cms.drivers.common.jescamera.configuration.devices.mdci4270c.MDCi4270C;
import ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd.VmdInformation;
import ru.evvetro.cms.drivers.common.jescamera.configuration.protocolImpl.SupportConfigurationProtocolImpl;
import ru.evvetro.cms.drivers.common.jescamera.configuration.ui.widgets.MotionDetectionMaskHelper;

/** JES devices against the JES camera stand-in on 127.0.0.1. */
public class JESDeviceTest {
	private static JesCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception {
		camera = new JesCamera("root", "secret", "MDC-i4270C").start(0);
	}

	@AfterClass
	public static void stopCamera() {
		camera.stop();
	}

	@Test
	public void liveFramesAndPtz() throws Exception {
		// A device built from host, port, login and password; connect() opens it against the
		// camera.
		JESDevice device = new JESDevice("127.0.0.1", camera.getPort(), "root", "secret");
		device.connect();
		JESLiveChannel channel = (JESLiveChannel) device.getLiveChannels().get(0);
		// Channel 0 is added and processLiveChannels then acts on it.
		channel.add();
		device.processLiveChannels();
		VideoFrame first = (VideoFrame) channel.readFrame();
		assertEquals(0, first.getSequenceNumber());
		assertEquals("H264", first.getCodec());
		assertEquals(0, first.getChannelId());
		// The frame date must lie within 5 s of the local clock.
		assertTrue(Math.abs(System.currentTimeMillis() - first.getDate()) < 5000);
		// Only the first five bytes of the frame data are compared.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67 }, Arrays.copyOf(first.getData(), 5));
		assertEquals(1, ((VideoFrame) channel.readFrame()).getSequenceNumber());

		// Up with 0x07, then a stop. The camera records one entry for each, in call order, as the
		// next assertion checks.
		device.getControl(0).startCommand(new Up(0x07));
		device.getControl(0).stopCommand();
		assertEquals(Arrays.asList("0x00000107/0x00000001", "0x00000207/0x00000001"), camera.ptz);
		device.disconnect();
		// Disconnecting must also stop the live channel that was added.
		assertTrue(!channel.isStarted());
	}

	@Test(expected = AuthException.class)
	public void wrongPassword() throws Exception {
		new JESDevice("127.0.0.1", camera.getPort(), "root", "wrong").connect();
	}

	@Test
	public void configurationPageReadAndWritten() throws Exception {
		// Unlike JESDevice above, this device is used without an explicit connect call.
		MDCi4270C device = new MDCi4270C("127.0.0.1", camera.getPort(), "root", "secret");
		CommonConfiguration configuration = (CommonConfiguration) device.exportConfiguration();
		StreamConfiguration primary = configuration.getPrimaryStream();
		// The first read shows the camera's default name for the primary stream.
		assertEquals("CAM1", primary.getPropertyConfiguration(StreamConfiguration.CamParameter.CamName));
		primary.setCamName("Hall");
		primary.setGopValue(30);
		// ApplyWorker sends the changed page, and call() returning null is the success case
		// checked here.
		assertNull(new ApplyWorker((SupportConfigurationProtocolImpl) device.getProtocolImpl(), primary).call());
		assertEquals("Hall", camera.get("cam0", "CAMNAME"));
		// Exports again and compares against the earlier values: the GOP value of the primary
		// stream is now 30, and the second stream must still hold CAM2.
		CommonConfiguration reread = (CommonConfiguration) device.exportConfiguration();
		assertEquals("30", reread.getPrimaryStream().getPropertyConfiguration(StreamConfiguration.CamParameter.GopValue));
		assertEquals("CAM2", reread.getSecondStream().getPropertyConfiguration(StreamConfiguration.CamParameter.CamName));
	}

	@Test
	public void oneStreamVmdPageAndFullMotionMask() throws Exception {
		// The information text gives CAMCOUNT=1, a single stream. Two configurations built from it
		// must be equal.
		VmdInformation info = new VmdInformation("CAMCOUNT=1\r\nOPTIONFLAG=0x00\r\nAUDIOINSTALLED=0\r\nFRAMESKIPCOUNT=0\r\nIMGSIZE0=2\r\nCODECTYPE0=2\r\n");
		assertEquals(new VmdConfiguration(info), new VmdConfiguration(info));
		// Grid worked example: 22 ints, the first 18 set to 255. getMask with 18 must give
		// eighteen "255" joined by ":", leaving the 4 trailing zeros out.
		int[] wholeGrid = new int[22]; // the mask widget's 18 bytes and 4 spare, every cell selected
		Arrays.fill(wholeGrid, 0, 18, 255);
		assertEquals(String.join(":", Collections.nCopies(18, "255")), MotionDetectionMaskHelper.getMask(wholeGrid, 18));
	}

	@Test
	public void connectorSavedAndRestored() throws Exception {
		// The password holds =, : and #, which Properties text must escape and restore.
		JESConnector saved = new JESConnector("127.0.0.1", 8080, "root", "p=a:ss#");
		JESConnector restored = new JESConnector();
		restored.deserialize(saved.serialize());
		// The restored connector must equal the saved one, and serializing it again must give the
		// same text.
		assertEquals(saved, restored);
		assertEquals("p=a:ss#", restored.getPassword());
		assertEquals(saved.serialize(), restored.serialize());
	}

	@Test(expected = DeserializeConnectorException.class)
	public void connectorWithoutPort() throws Exception {
		// Without a port key the integer parse fails, and deserialize must throw
		// DeserializeConnectorException.
		new JESConnector().deserialize("host=127.0.0.1");
	}
}
