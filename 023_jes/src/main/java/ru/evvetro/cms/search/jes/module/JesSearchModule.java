/*
 * Sends one discovery datagram from a fixed local port, then reads replies until the socket times
 * out, is closed, or the thread is interrupted, handing each parsed reply to every client. One of
 * the two initialize methods must run before startSearch, because both set the socket and
 * destination address it uses. stopSearch closes the socket from another thread, which makes the
 * blocked receive throw. The finally block then notifies each client with null to mark the end of
 * the search.
 */
package ru.evvetro.cms.search.jes.module;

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

import ru.evvetro.cms.search.exceptions.SearchModuleInitializeException;
import ru.evvetro.cms.search.exceptions.UnknownSearchResponse;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchModule;
import ru.evvetro.cms.search.jes.protocol.JesSearchProtocol;
import ru.evvetro.cms.search.jes.protocol.JesSearchRequest;
import ru.evvetro.cms.search.jes.protocol.JesSearchResponse;

/**
 * Модуль поиска таблов Jes Interactive
 *
 */
public class JesSearchModule implements SearchModule {
	private static final Logger logger = LoggerFactory.getLogger(JesSearchModule.class);
	private InetAddress destinationHost;
	private DatagramSocket client;

	@Override
	public void initialize(InterfaceAddress interfaceAddress) throws SearchModuleInitializeException {
		try {
			// Binding the fixed source port on this interface fails if the port is already taken,
			// and that error is wrapped like any other.
			client = new DatagramSocket(JesSearchProtocol.SOURCE_PORT, interfaceAddress.getAddress());
			client.setSoTimeout(SEARCH_TIMEOUT);
			String address = System.getProperty(BROADCAST_ADDRESS_PROPERTY);
			// A system property, when set, overrides the interface's own broadcast address.
			destinationHost = address == null ? interfaceAddress.getBroadcast() : InetAddress.getByName(address);
		}
		catch (Exception e) {
			throw new SearchModuleInitializeException(e);
		}
	}

	@Override
	public void initializeWithDefaultAddress() throws SearchModuleInitializeException {
		try {
			client = new DatagramSocket(JesSearchProtocol.SOURCE_PORT);
			client.setSoTimeout(SEARCH_TIMEOUT);
			// Binds on all local addresses and falls back to the limited broadcast address unless
			// the property is set.
			destinationHost = InetAddress.getByName(System.getProperty(BROADCAST_ADDRESS_PROPERTY, "255.255.255.255"));
		}
		catch (Exception e) {
			throw new SearchModuleInitializeException(e);
		}
	}

	@Override
	public void startSearch(Collection<SearchClient> searchClients) {
		JesSearchRequest request = new JesSearchRequest();
		DatagramPacket requestPacket = new DatagramPacket(request.getPacket(), request.getLength(), destinationHost,
				JesSearchProtocol.DESTINATION_PORT);

		try {
			client.send(requestPacket);
			// One buffer of the protocol's reply size is reused by every receive, and longer
			// datagrams are truncated to it.
			byte[] response = new byte[JesSearchProtocol.RESPONSE_LENGTH];
			Arrays.fill(response, (byte)0);
			DatagramPacket responsePacket = new DatagramPacket(response, response.length);
			// The loop ends here only on interrupt; otherwise it exits through a timeout or a
			// closed socket.
			while (!Thread.currentThread().isInterrupted()) {
				client.receive(responsePacket);
				try {
					JesSearchResponse searchResponse = new JesSearchResponse(response);
					for (SearchClient searchClient : searchClients)
						searchClient.notify(new JesSearchResult(searchResponse));
				}
				catch (UnknownSearchResponse e) {
					logger.warn("Invalid response occurred", e);
				}
			}
		}
		catch (SocketTimeoutException e) {
			logger.debug("Search timed out");
		}
		catch (IOException e) {
			// A closed socket means stopSearch ended the search, so that exception is expected and
			// not logged.
			if (!client.isClosed()) {
				logger.error("Error occurred while searching", e);
			}
		}
		finally {
			if (!client.isClosed())
				client.close();
			for (SearchClient searchClient : searchClients)
				searchClient.notify(null);
		}
	}

	@Override
	public void stopSearch() {
		client.close();
	}
}
