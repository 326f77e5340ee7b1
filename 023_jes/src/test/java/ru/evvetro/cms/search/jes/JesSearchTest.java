/*
 * Tests the Jes search protocol at three levels: the bytes of a request packet, the parsing of a
 * hand-built 480-byte reply and the rejection of bad replies, and a full search. The full search
 * runs DeviceSearchServiceImpl with modules contributed through an Eclipse extension registry
 * built by hand, and a JesCamera answers on loopback.
 */
package ru.evvetro.cms.search.jes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.Test;

import jescamera.JesCamera;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.search.exceptions.UnknownSearchResponse;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;
import ru.evvetro.cms.search.interfaces.SearchServiceListener;
import ru.evvetro.cms.search.jes.module.JesSearchResult;
import ru.evvetro.cms.search.jes.protocol.JesSearchRequest;
import ru.evvetro.cms.search.jes.protocol.JesSearchResponse;
import ru.evvetro.cms.search.service.impl.DeviceSearchServiceImpl;

public class JesSearchTest {

	@Test
	public void requestBytes() {
		byte[] packet = new JesSearchRequest().getPacket();
		// The request is 28 bytes long and starts with 'SFJ\0' followed by 0x1c, which is 28, the
		// packet length.
		assertEquals(28, packet.length);
		assertArrayEquals(new byte[] { 0x53, 0x46, 0x4a, 0, 0x1c }, Arrays.copyOf(packet, 5));
		// Bytes 16 to 19 hold the current time as little-endian seconds; masking with 0xffffffffL
		// reads them as unsigned, and up to one second of drift is allowed.
		long seconds = ByteBuffer.wrap(packet, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) <= 1);
		// packet[21] & packet[22] equals 1 only when both bytes have bit 0 set and share no other
		// set bit, for example 1 and 1.
		assertEquals(1, packet[21] & packet[22]);
	}

	@Test
	public void reply() throws Exception {
		// Builds a reply in the layout JesSearchResponse reads: the magic at 0, the model at 28,
		// the firmware at 60, the IPv4 address at 92 and the little-endian port right after it at
		// 96.
		ByteBuffer reply = ByteBuffer.allocate(480).order(ByteOrder.LITTLE_ENDIAN);
		reply.put(new byte[] { 0x53, 0x46, 0x4a, 0 });
		reply.position(28);
		reply.put("MDi6221TDNa".getBytes());
		reply.position(60);
		reply.put("2.1.7".getBytes());
		reply.position(92);
		// (short) 50080 is negative as a Java short, but the same two bytes are read back as
		// unsigned, which gives 50080 again.
		reply.put(new byte[] { 10, 1, 2, (byte) 200 }).putShort((short) 50080);
		JesSearchResult result = new JesSearchResult(new JesSearchResponse(reply.array()));
		// JesSearchResult reports a different model name from the raw string written at offset 28,
		// so the expected value differs from the bytes put in.
		assertEquals("MDC-i6221TDN-66H", result.getModel());
		assertEquals("2.1.7", result.getFirmware());
		assertEquals("10.1.2.200", result.getHost());
		assertEquals(50080, result.getPort());
	}

	@Test(expected = UnknownSearchResponse.class)
	public void shortReply() throws Exception {
		new JesSearchResponse(new byte[76]);
	}

	@Test(expected = UnknownSearchResponse.class)
	public void replyWithoutMagic() throws Exception {
		// The array has the full length but is all zeros, so the missing 'SFJ' magic makes the
		// constructor throw.
		new JesSearchResponse(new byte[480]);
	}

	/** One search through the service and the contributed module against the stand-in on loopback. */
	@Test
	public void searchFindsTheCamera() throws Exception {
		System.setProperty(SearchModule.BROADCAST_ADDRESS_PROPERTY, "127.0.0.1");
		Object token = new Object();
		// A standalone registry takes the place of the OSGi one; the same token is handed to each
		// contribution below.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Makes this registry the default one returned by RegistryFactory for the rest of the test
		// run.
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			@Override
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		// Finds plugin.xml of the search bundle beside DeviceSearchServiceImpl's classes: inside
		// the jar when the class was loaded from one, otherwise relative to the class directory.
		URL search = DeviceSearchServiceImpl.class.getProtectionDomain().getCodeSource().getLocation();
		contribute(registry, token, "ru.evvetro.cms.search", search.getPath().endsWith(".jar")
				? new URL("jar:" + search + "!/plugin.xml").openStream() : new URL(search, "plugin.xml").openStream());
		// The Jes bundle's plugin.xml is read from a path relative to the working directory.
		contribute(registry, token, "ru.evvetro.cms.search.jes", new FileInputStream("classes/plugin.xml"));

		JesCamera camera = new JesCamera("root", "root", "MDC-i4270C").start(0).startDiscovery(JesCamera.DISCOVERY_PORT);
		try {
			final List<DeviceSearchResult> found = new CopyOnWriteArrayList<DeviceSearchResult>();
			final CountDownLatch finished = new CountDownLatch(1);
			DeviceSearchServiceImpl service = new DeviceSearchServiceImpl();
			service.addSearchClient(new SearchClient() {
				@Override
				public void notify(DeviceSearchResult result) {
					// Null notifications are skipped so that found holds devices only.
					if (result != null)
						found.add(result);
				}
			});
			service.startSearch(new SearchServiceListener() {
				@Override
				public void finished() {
					finished.countDown();
				}
			});
			// Waits up to 30 seconds for finished(); await returns false on timeout, and the
			// assertion fails.
			assertTrue(finished.await(30, TimeUnit.SECONDS));
			JesSearchResult result = (JesSearchResult) found.get(0);
			// The host, port and model reported must match the camera started above.
			assertEquals("127.0.0.1", result.getHost());
			assertEquals(camera.getPort(), result.getPort());
			assertEquals("MDC-i4270C", result.getModel());
		} finally {
			camera.stop();
		}
	}

	private static void contribute(IExtensionRegistry registry, Object token, String name, InputStream xml) {
		// addContribution returns false when the registry does not take the XML, so a bad
		// plugin.xml fails the test here; the bundle name serves as both the contributor id and
		// its name.
		assertTrue(registry.addContribution(xml, new RegistryContributor(name, name, null, null), false, name, null, token));
	}
}
