package ru.evvetro.cms.search.cstring;

import static org.junit.Assert.assertEquals;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import cstringdvr.CStringDvr;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.search.cstring.module.CStringSearchModule;
import ru.evvetro.cms.search.cstring.module.CStringSearchResult;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;

public class CStringSearchTest {

	/** The stand-in answers on another loopback address: the request goes from and to port 2001. */
	@Test
	public void findsTheDvr() throws Exception {
		CStringDvr dvr = new CStringDvr("admin", "1111", 4).start(0, 0);
		dvr.startDiscovery(InetAddress.getByName("127.0.0.2"), CStringDvr.DISCOVERY_PORT);
		// Sends the module's discovery request to the address the DVR listens on; the property is
		// cleared in finally so later tests get the default.
		System.setProperty(SearchModule.BROADCAST_ADDRESS_PROPERTY, "127.0.0.2");
		try {
			InterfaceAddress loopback = null;
			// Picks an IPv4 address of the loopback interface to initialise the module with; if
			// there are several, the last one wins.
			for (InterfaceAddress address : NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getInterfaceAddresses())
				if (address.getAddress() instanceof Inet4Address)
					loopback = address;
			CStringSearchModule module = new CStringSearchModule();
			module.initialize(loopback);
			final List<DeviceSearchResult> results = new CopyOnWriteArrayList<DeviceSearchResult>();
			// The assertions run right after startSearch returns, so the test relies on every
			// notification having arrived by then.
			module.startSearch(Collections.<SearchClient> singletonList(new SearchClient() {
				@Override
				public void notify(DeviceSearchResult result) {
					results.add(result);
				}
			}));
			// the result, then null: the search has finished
			assertEquals(2, results.size());
			CStringSearchResult result = (CStringSearchResult) results.get(0);
			assertEquals("127.0.0.1", result.getHost());
			assertEquals(dvr.getCommandPort(), result.getCommandPort());
			assertEquals(dvr.getStreamPort(), result.getStreamPort());
		} finally {
			// Runs even when an assertion fails, so neither the property nor the DVR's sockets
			// outlive the test.
			System.clearProperty(SearchModule.BROADCAST_ADDRESS_PROPERTY);
			dvr.stop();
		}
	}
}
