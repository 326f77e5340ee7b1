/*
 * Discovers devices by broadcasting a fixed UDP request and turning each valid reply into a result
 * that is pushed to every registered client. One of the two initialize methods must run first: it
 * opens the shared socket on the protocol's source port with a read timeout and picks the
 * destination address. startSearch sends once, then receives until a timeout, a thread interrupt,
 * or stopSearch closing the socket ends the loop. Clients are then notified with null.
 */
package ru.evvetro.cms.search.cstring.module;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.search.cstring.protocol.CStringSearchProtocol;
import ru.evvetro.cms.search.cstring.protocol.CStringSearchRequest;
import ru.evvetro.cms.search.cstring.protocol.CStringSearchResponse;
import ru.evvetro.cms.search.exceptions.SearchModuleInitializeException;
import ru.evvetro.cms.search.exceptions.UnknownSearchResponse;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;

public class CStringSearchModule implements SearchModule {
	private static final Logger logger = LoggerFactory.getLogger(CStringSearchModule.class);
	private InetAddress destinationHost;
	private DatagramSocket client;

	@Override
	public void initialize(InterfaceAddress interfaceAddress) throws SearchModuleInitializeException {
		try {
			client = new DatagramSocket(CStringSearchProtocol.SOURCE_PORT, interfaceAddress.getAddress());
			// The timeout is what ends a normal search: receive throws SocketTimeoutException once
			// no reply arrives in time.
			client.setSoTimeout(SEARCH_TIMEOUT);
			String address = System.getProperty(BROADCAST_ADDRESS_PROPERTY);
			// A set property overrides the interface's broadcast address; a failed name lookup is
			// wrapped the same way as a socket error.
			destinationHost = address == null ? interfaceAddress.getBroadcast() : InetAddress.getByName(address);
		} catch (Exception e) {
			throw new SearchModuleInitializeException(e);
		}
	}

	@Override
	public void initializeWithDefaultAddress() throws SearchModuleInitializeException {
		try {
			// Binds the wildcard address, so all local interfaces listen; without the property the
			// limited broadcast address is used.
			client = new DatagramSocket(CStringSearchProtocol.SOURCE_PORT);
			client.setSoTimeout(SEARCH_TIMEOUT);
			destinationHost = InetAddress.getByName(System.getProperty(BROADCAST_ADDRESS_PROPERTY, "255.255.255.255"));
		} catch (Exception e) {
			throw new SearchModuleInitializeException(e);
		}
	}

	@Override
	public void startSearch(Collection<SearchClient> searchClients) {

		CStringSearchRequest request = new CStringSearchRequest();

		DatagramPacket datagramPacket = new DatagramPacket(request.getPacket(), request.getLength(), destinationHost,
				CStringSearchProtocol.DESTINATION_PORT);

		try {
			client.send(datagramPacket);

			// One response record fits exactly. The same array is reused for every receive, so
			// CStringSearchResult must copy its fields out before the next receive overwrites
			// them.
			byte[] response = new byte[CStringSearchProtocol.RESPONSE_LENGTH];
			Arrays.fill(response, (byte) 0);
			DatagramPacket responsePacket = new DatagramPacket(response, response.length);
			// The interrupt flag is checked only between packets; a blocked receive ends only by
			// the timeout or by stopSearch closing the socket.
			while (!Thread.currentThread().isInterrupted()) {
				client.receive(responsePacket);
				try {
					CStringSearchResponse searchResponce = new CStringSearchResponse(response);

					for (SearchClient searchClient : searchClients) {
						searchClient.notify(new CStringSearchResult(searchResponce));
					}
				} catch (UnknownSearchResponse e) {
					// Malformed replies are logged and skipped; listening continues.
					logger.warn("Invalid response occurred", e);
				}
			}
		} catch (SocketTimeoutException e) {
			logger.debug("Search timed out");
		} catch (IOException e) {
			// An IOException on a closed socket is the expected outcome of stopSearch, so only
			// errors on an open socket are logged.
			if (!client.isClosed())
				logger.error("Error occurred while searching", e);
		} finally {
			// The socket is closed after each search, so initialize must run again before another
			// startSearch can send.
			if (!client.isClosed())
				client.close();
			// a null result tells the clients that the search has finished
			for (SearchClient searchClient : searchClients) {
				searchClient.notify(null);
			}
		}
	}

	@Override
	public void stopSearch() {
		// Closing from another thread unblocks receive in startSearch, which then closes out and
		// notifies clients with null.
		client.close();
	}
}
