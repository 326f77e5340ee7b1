/*
 * Exposes device operations over one HTTP-backed NippClient. connect opens the
 * HttpClientConnection, issues a GET to the playback CGI path and authenticates. getChannels, both
 * searches, monthlyProfileRequest and sendGroup connect on demand when no connection is open.
 * Searches send a channel group or a group condition, then an extended index search; play switches
 * the client to chain mode, and readFrame fetches the data for one index and returns the next.
 * Library and request failures are turned into core device exceptions.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import ru.evvetro.cms.core.data.archive.SearchCondition;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.connection.AuthException;
import ru.evvetro.cms.core.exceptions.connection.NoResponseException;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.protocol.nipp.client.HttpClientConnection;
import ru.evvetro.cms.drivers.protocol.nipp.client.HttpClientException;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;
import ru.evvetro.cms.drivers.protocol.nipp.data.VsmConfiguration;

/**
 * Работа с устройством по протоколу NIPP поверх HTTP-подключения.
 */
public class NippProtocolImpl {
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 16000;

	private final  String host;
	private final  int port;
	private final  String login;
	private final  String password;
	private NippClient client;
	private HttpClientConnection connection;
	/**
	 * DataInputStream over the client's connection, built lazily by getInputStream and dropped by
	 * disconnect.
	 */
	private DataInputStream connectionInputStream;
	
	public NippProtocolImpl(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}
	
	public synchronized void connect ()
	  throws NoResponseException, AuthException, ProtocolException, DeviceIOException {
		// Opening twice is refused with a RuntimeException, so callers check connection for null
		// first.
		if (connection != null)
			throw new RuntimeException("Connection openned");
	
		try {
			connection = new HttpClientConnection(host, port, login, password,
					CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
			// The session client is built on the connection before the playback GET and the NIPP
			// authentication request are sent over it.
			client = new NippClient(connection);
			connection.httpGet("/cgi-bin/fwplayback.cgi?FwCgiVer=0x0001");
			client.authenticationRequest(login, password);
		} catch (UnknownHostException e) {
			// Each failure resets connection to null so the next on-demand call connects again.
			// Unreachable or timed-out hosts map to NoResponseException, rejected credentials to
			// AuthException, and protocol or request errors to ProtocolException.
			connection = null;
			throw new NoResponseException(e);
		} catch (ConnectTimeoutException e) {
			connection = null;
			throw new NoResponseException(e);
		} catch (ConnectException e) {
			connection = null;
			throw new NoResponseException(e);
		} catch (AuthenticationException e) {
			connection = null;
			throw new AuthException(e);
		} catch (ClientProtocolException e) {
			connection = null;
			throw new ProtocolException(e);
		} catch (HttpClientException e) {
			connection = null;
			throw new ProtocolException(e);
		} catch (RequestFailedException e) {
			connection = null;
			throw new ProtocolException(e);
		} catch (IOException e) {
			connection = null;
			// This catch must stay after the IOException subtypes above, because Java rejects a
			// subtype catch placed after its supertype.
			throw new DeviceIOException(e);
		}
	}
	
	public synchronized List<Map.Entry<Integer, String>> getChannels() throws DeviceException {
		if (connection == null)
			connect();
		
		ConfigurationData cfg;
		try {
			cfg = client.configurationRequest();
		} catch (Exception e) {
		    // Dropping the connection on failure makes the next call reconnect from scratch.
		    disconnect();
			throw new DeviceException(e);
		}
		
		// Each VSM becomes one (id, name) pair, with its id cast to int.
		List<Map.Entry<Integer, String>> rslt = new ArrayList<Map.Entry<Integer, String>>(cfg.getVsmConfigurations().length);
		
		for (VsmConfiguration vsm : cfg.getVsmConfigurations()) 
			rslt.add(new AbstractMap.SimpleEntry<Integer, String>((int)vsm.getId(), vsm.getName()));
		
		return rslt;	
	}
	
	public synchronized List<DataIndex> search(int[] channels, SearchCondition condition, int maxCountOfMatches)
		throws DeviceException, InterruptedException {
		if (connection == null)
			connect();
		
		MDRSearchConditionFactory searchConditionFactory = new MDRSearchConditionFactory();
		Event[] events = new Event[condition.getEvents().size()];
		events = condition.getEvents().toArray(events);
			
		try {
			// The same group number 12 is set here and given to the search condition below, so the
			// search covers the channels just sent.
			client.setGroupRequest(12, channels, "Acme CMS Search Request");

			// Thread.interrupted also clears the interrupt flag; an interrupt between the group
			// request and the search request aborts before the search is sent.
			if (Thread.interrupted())
				throw new InterruptedException();
	
			MdrSearchCondition mdrCondition = searchConditionFactory.create(
					12, condition.getStart(), condition.getEnd(), events);
			
			int countOfItemsPerSearch = maxCountOfMatches;
			
			// Each search batch is capped at 20000 items while the total limit passes unchanged.
			// For example, maxCountOfMatches 50000 gives 20000 per search, while 500 stays 500.
			if(maxCountOfMatches > 20000) {
				countOfItemsPerSearch = 20000;
			}
			SearchIndexData idxData = client.searchIndexRequestEx(countOfItemsPerSearch, maxCountOfMatches, null, mdrCondition);
			return idxData.getMatchedIndexes();
		} catch (IOException e) {
			throw new DeviceIOException(e);
		} catch (RequestFailedException e) {
			throw new DeviceIOException(e);
		}
	}
	
	public synchronized MonthlyProfileData monthlyProfileRequest(int vsmId, int numCameras, int month) throws DeviceException {
		if (connection == null)
			connect();
		
		try {
			return client.monthlyProfileRequest(vsmId, numCameras, month);
		} catch (Exception e) {
			throw new DeviceException(e);
		}	
	}

	public synchronized void disconnect()
	{
		// Closing twice is refused. The finally block clears connection and the cached stream even
		// when close fails, so getInputStream wraps a fresh stream after reconnecting.
		if (connection == null)
			throw new RuntimeException("Connection closed");
		try {
			connection.close();
		} catch (IOException e) {
			throw new RuntimeException("Coudn't close connection",e);
		} finally {
			connection = null;
			connectionInputStream = null;
		}
	}
	
	
	public synchronized void sendGroup(int[] channelsIds)  throws  DeviceException {
		if (connection == null)
			connect();
		
		try {
			// Uses group 0, unlike the fixed group 12 of the channel search.
			client.setGroupRequest(0, channelsIds, "Acme CMS Group Request");
		} catch ( Exception e) {			
			throw new DeviceException(e);
		}
		
	}
	
	public synchronized DataIndex play(DataIndex idx, boolean isForward) throws DeviceException {
		try {
   		  // Switches both the server and the client to chain mode, so later transmitDataRequest
   		  // calls take the chain-mode branch. The method returns the index from
   		  // withDirectionForward, with its event fields set to 1.
   		  client.setChainModeRequest(MdrSearchCondition.createChainMode());
   		  idx = idx.withDirectionForward(isForward);
   		  idx.getEvent().setCameraState((byte) 1);
   		  idx.getEvent().setDiType((byte)1);
		}
   		catch (Exception e){
        	throw new DeviceException(e);
        }
		return idx;
	}
	
	public synchronized NippMediaData readFrame(DataIndex idx, FrameStreamClient streamClient) throws DeviceException {
		try { 		
			Frame frame = null;
    		MediaData data;
			// Locking the client keeps the data request and the frame read from its stream back to
			// back, with no other request between them.
			synchronized (client) {
	   		    data = client.transmitDataRequest(idx);			    
	   		    frame = streamClient.readFrame(getInputStream());
	   		}
			// The next index is derived from the media link just read.
			DataIndex nextIdx = idx.getNext(data.getMediaLink());
			return new NippMediaData(nextIdx, data, frame);
		}
   		catch (Exception e) {
   		    throw new DeviceException(e);			    			    	
   		}
	}
	
	private DataInputStream getInputStream() throws IOException {
		// Built once and reused until disconnect clears it.
		if(connectionInputStream == null) {
			connectionInputStream = new  DataInputStream(client.getConnection().getInputStream());
		}
		return connectionInputStream;
	}

	public List<DataIndex> search(long start, long end, int maxCountOfMatches) throws DeviceException {
		if (connection == null)
			connect();
		
		// Searches a time range with a group-search condition without sending a channel group
		// first; the 20000 batch cap applies as in the channel search.
		MdrSearchCondition srchCnd = MdrSearchCondition.createGroupSearch(start,end);
	    try {    
	    	int countOfItemsPerSearch = maxCountOfMatches;
	    	
	    	if(maxCountOfMatches > 20000) {
	    		countOfItemsPerSearch = 20000;
	    	}
	 
	    	SearchIndexData srchRsltIdx = client.searchIndexRequestEx(countOfItemsPerSearch, maxCountOfMatches, null, srchCnd);
	    	return srchRsltIdx.getMatchedIndexes();
   		} catch (Exception e){
	 	    throw new DeviceException(e);
   		} 
	}
	
}
