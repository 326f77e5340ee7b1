/*
 * Drives NIPP request and response exchanges over one Connection through a NippSession. Each
 * request method sends a typed request body, blocks for the typed response body and returns data
 * objects built from it. Requests go through sendRequest and replies through receiveResponse,
 * which turn send and receive failures into RequestFailedException. The session accepts only
 * response types registered with it: the constructor registers the common ones, while
 * monthlyProfileRequest and the chain-mode branch of transmitDataRequest register extra types just
 * for their own exchange. Searches read a series of responses until a final or resumable one. Data
 * transfer reads the header and media link straight from the connection input stream, and the
 * transmit mode kept between calls chooses how transmitDataRequest handles its response
 * registration.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.AbstractSession;
import ru.focusmedia.comms.session.client.UnwantedResponseException;
import ru.focusmedia.comms.stream.binary.BinaryInputReader;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.SendUnitFailedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;
import ru.evvetro.cms.drivers.protocol.nipp.data.AuthenticationResult;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.data.GroupConfiguration;
import ru.evvetro.cms.drivers.protocol.nipp.data.GroupEntry;
import ru.evvetro.cms.drivers.protocol.nipp.data.GroupEntryProp;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaLink;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaType;
import ru.evvetro.cms.drivers.protocol.nipp.data.MonthlyProfile;
import ru.evvetro.cms.drivers.protocol.nipp.data.PortEntry;
import ru.evvetro.cms.drivers.protocol.nipp.data.PortEntryProp;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.AuthenticationRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.ExtendedSearchIndexRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.MonthlyProfileRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SearchIndexRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SetChainModeRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SetGroupRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.TransmitDataRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.AuthenticationResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.ConfigurationResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.MonthlyProfileResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.ProfileDigestResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.SearchIndexResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageHeader;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;
import ru.evvetro.cms.drivers.protocol.nipp.session.NippSession;

public final class NippClient {
	public static final int NIPP_DEFAULT_PORT = 50000;
	public static final int NIPP_NETWORK_CONNECT_TIMEOUT = 5000;
	public static final int NIPP_RESPONSE_TIMEOUT = 16000;
	public static final int NIPP_ONE_SEARCH_TIMEOUT = 12000;
	
	/**
	 * Starts as INDEX_SEARCH_MODE, and only setChainModeRequest changes it, to CHAIN_MODE; nothing
	 * in this class sets it back.
	 */
	public enum TransmitDataMode {
		INDEX_SEARCH_MODE,
		CHAIN_MODE
	}
	
	/**
	 * Connection input stream taken once in the constructor. transmitDataRequest reads raw reply
	 * bytes from it, and the search receiver asserts it holds no unread bytes after the last
	 * response.
	 */
	private InputStream sessionInputStream;	
	private final NippSession session;
	private TransmitDataMode transmitDataMode;
	
	/**
	 * These five response types stay registered for the client's whole life. The input stream is
	 * fetched last because getConnection reads the connection from the session built just above.
	 */
	public NippClient(Connection connection) throws IOException {
		assert connection != null;
		session = new NippSession(connection);
		transmitDataMode = TransmitDataMode.INDEX_SEARCH_MODE;
		session.registerResponse(NippResponse.authenticationResp);
		session.registerResponse(NippResponse.configurationResp);
		session.registerResponse(NippResponse.setGroupResp);
		session.registerResponse(NippResponse.searchIndexResp);
		session.registerResponse(NippResponse.setChainModeResp);
		sessionInputStream = getConnection().getInputStream();
	}
	
	public AbstractSession.State getSessionState() {
		return session.getState();
	}
	
	public TransmitDataMode getTransmitDataMode() {
		return transmitDataMode;
	}
	
	public NippSession getSession() {
		return session;
	}
	
	/**
	 * Возвращает внутреннее подключение
	 */
	public Connection getConnection() {
		return session.getConnection();
	}

    /**
     * Прозвести авторизацию на сервере.
     */
	public AuthenticationResult authenticationRequest(String userId, String userPassword) throws IOException, RequestFailedException {
   		AuthenticationResponseBody respBody =
   			executeRequest(
   	   			NippRequest.authenticationReq,
   			    new AuthenticationRequestBody(userId, userPassword),
   			    NippResponse.authenticationResp);
   		
   		// valueOf yields null for a code the enum does not know, and that case is reported as a
   		// failure. Any known code is returned rather than thrown, whatever it means, so the caller
   		// must inspect it.
   		AuthenticationResult result = AuthenticationResult.valueOf(respBody.getResult());
   		
   		if (result == null)
   			throw new RequestFailedException("unknown auth result code "+respBody.getResult());
   		
   		return result;
	}
	
    /**
     * Запросить конфигурацию сервера
     */
	public ConfigurationData configurationRequest() throws IOException, RequestFailedException {		
		// The configuration request has no body, so null is passed as its data. The reply's time
		// difference and VSM configurations go into a ConfigurationData.
		ConfigurationResponseBody respBody = 
   			executeRequest(
   	   			NippRequest.configurationReq, null,
   			    NippResponse.configurationResp);
    	return new ConfigurationData(respBody.getTimeDifference(), respBody.getVsmConfigurations());
	}

    /**
     * Установка набора камер для поиска в архиве 
     */
	public void setGroupRequest(GroupConfiguration groupConfiguration) throws IOException, RequestFailedException {
		// Only the acknowledgement is awaited and its body is discarded, so a reply that arrives
		// and parses counts as success.
		executeRequest(
		   	NippRequest.setGroupReq,
		   	new SetGroupRequestBody(groupConfiguration),
		    NippResponse.setGroupResp);
	}
	
	/**
	 * Задать набор каналов для поиска в архиве
	 */
	public void setGroupRequest(int groupId, int[] channels, String groupName) throws IOException, RequestFailedException {
		// Builds exactly one group holding every given channel. For channels {1, 4}, the group
		// gets id groupId and count 2, followed by two port entries for channels 1 and 4, all with
		// false flags and zero fields. An empty array gives a group of count 0 and no ports.
		GroupEntry[] groups = new GroupEntry[1];
		PortEntry[] ports = new PortEntry[channels.length];

		groups[0] = new GroupEntry((short)0, (short)groupId, channels.length, new GroupEntryProp(false, false, (short)0), groupName);
		for (int i = 0; i < channels.length; i++)
			ports[i]  = new PortEntry(channels[i], 0, 0, new PortEntryProp(false, false, (short)0, 0));
		
		GroupConfiguration grpCfg = new GroupConfiguration(groups, ports);
		setGroupRequest(grpCfg);
	}
	
	/**
	 * Задать набор каналов для поиска в архиве
	 * Номер у группы 0. занимается предыдущий
	 */
	public void setGroupRequest(int[] channels, String groupName) throws IOException, RequestFailedException {		
		// Same as the three-argument form with group id 0.
		setGroupRequest(0, channels, groupName);
	}

	/**
	 * Запрос месячного профиля. 
	 */
	public MonthlyProfileData monthlyProfileRequest(int vsmId, int numCameras, int month) throws IOException, RequestFailedException {
		assert numCameras > 0;
   		// The digest response type is accepted only while the digest is received. Unregistering in
   		// finally keeps it from staying registered when the request fails.
   		session.registerResponse(NippResponse.profileDigestResp);
   		ProfileDigestResponseBody digestRespBody = null;
   		try {
   	   		digestRespBody =
   	   			executeRequest(
   	   	   			NippRequest.monthlyProfileReq,
   	   			    new MonthlyProfileRequestBody(vsmId, numCameras, month),
   	   			    NippResponse.profileDigestResp);
   		}
   		finally {
   			session.unregisterResponse(NippResponse.profileDigestResp.getId());
   		}

   		// After the digest the server sends per-camera profile replies, and this loop reads
   		// exactly numCameras of them in order; for example, 3 cameras means three receives.
   		session.registerResponse(NippResponse.monthlyProfileResp);
   		MonthlyProfileResponseBody[] profileRespBodies = new MonthlyProfileResponseBody[numCameras];
   		try {
   			for (int i = 0; i < numCameras; i++)
   	   	   		profileRespBodies[i] = receiveResponse(NippResponse.monthlyProfileResp);
   		}
   		finally {
   			session.unregisterResponse(NippResponse.monthlyProfileResp.getId());
   		}

   		assert digestRespBody != null;
   		assert profileRespBodies != null;
   		assert profileRespBodies.length == numCameras;
   		
   		// Index i holds the profile from the i-th reply received.
   		MonthlyProfile[] profiles = new MonthlyProfile[numCameras];
   		for (int i = 0; i < numCameras; i++)
   			profiles[i] = profileRespBodies[i].getMonthlyProfile();
   		
   		return new MonthlyProfileData(digestRespBody.getProfileDigest(), profiles);
	}

    /**
     * Выполнить поиск в архиве.
     */
	public SearchIndexData searchIndexRequest(int maxCountOfMatches, MdrSearchCondition ...searchConditions)
		throws IOException, RequestFailedException {
		// отправляем запрос на поиск
		sendRequest(NippRequest.searchIndexReq, new SearchIndexRequestBody(maxCountOfMatches, searchConditions));
		
		// принимаем ответы
		return receiveSearchIndexResult();
	}
	
	/**
	 * Like searchIndexRequest, but sends the extended request, which also carries a per-search
	 * item count and a lastSearchResult index. NippProtocolImpl passes null for that index and
	 * caps the per-search count at 20000.
	 */
	public SearchIndexData searchIndexRequestEx(int countOfItemsPerSearch, int maxCountOfMatches, DataIndex lastSearchResult, MdrSearchCondition ...searchConditions)
			throws IOException, RequestFailedException {
		// отправляем запрос на поиск
		sendRequest(NippRequest.extendedSearchIndexReq, new ExtendedSearchIndexRequestBody(countOfItemsPerSearch, maxCountOfMatches, lastSearchResult, searchConditions));
		
		// принимаем ответы
		return receiveSearchIndexResult();
	}

	/**
	 * Принимает серию ответов по результату запроса на поиск в архиве
	 */
	private SearchIndexData receiveSearchIndexResult() throws IOException, RequestFailedException {
		// принимаем ответы			
		List<DataIndex> matchedIndexes = new ArrayList<>();
		// Holds the resume key from a -1024 reply and stays null when the search ends with result
		// 0.
		DataIndex lastCheckedIndex = null;
		while (true) {
			// Reading continues until a reply with result 0, or a -1024 reply that carries a key;
			// every other reply only adds its indexes. For example, two replies with 3 and 2
			// indexes followed by a 0 reply give 5 indexes and no key, and the 0 reply's own
			// indexes are not collected.
			SearchIndexResponseBody respBody = receiveResponse(NippResponse.searchIndexResp);

			// поиск успешно завершён
			if (respBody.getSearchResult() == 0) {
				break;
			}
	
			// если поиск неуспешный, однако есть достоверный ключ для возобновления поиска, то заканчиваем приём ответов
			if (respBody.getSearchResult() == -1024) {
				// A -1024 reply without a key falls through like an intermediate reply, so its
				// indexes are kept and reading goes on.
				lastCheckedIndex = respBody.getLastCheckedIndex();
				if (lastCheckedIndex != null) {
					// With assertions enabled, a resumable stop must be the last unit the server
					// sent.
					assert sessionInputStream.available() == 0;
					break;
				}
			}

			// сохраняем найденные data-index
			DataIndex[] indexes = respBody.getMatchedIndexes();
			// A reply may carry no index array at all.
			if (indexes != null)
				for (int i = 0; i < indexes.length; i++)
					matchedIndexes.add(indexes[i]);
		}

		assert sessionInputStream.available() == 0;
		
		// если вместе с ключом для возобновления поиска пришли data-index, то что-то пошло не так
		if (lastCheckedIndex != null && matchedIndexes.size() > 0)
			throw new RequestFailedException("DVR error: non-matched response with data-indexes");

		// The result is either a list of matches with a null key, or an empty list with the key
		// where the search stopped.
		return new SearchIndexData(matchedIndexes, lastCheckedIndex);
	}
	
	/**
	 * Установка режима непрерывного цикла для последующего мониторинга
	 */
	public void setChainModeRequest(MdrSearchCondition ...searchConditions)
		throws IOException, RequestFailedException {
		executeRequest(
				NippRequest.setChainModeReq,
				new SetChainModeRequestBody(searchConditions),
				NippResponse.setChainModeResp);
		// The mode changes only after the server acknowledged chain mode; if the request throws,
		// the client keeps its previous mode.
		transmitDataMode = TransmitDataMode.CHAIN_MODE;
	}

	/**
	 * Запрос на получение данных, имеющих указанный идентификатор.
	 */
	public MediaData transmitDataRequest(DataIndex indexOfRequestedData) throws IOException, RequestFailedException {		
		MediaLink mediaLink;
		
		// Both branches read the reply the same way. They differ only in the response registration
		// undone in finally, and only CHAIN_MODE registers one first.
		if (transmitDataMode == TransmitDataMode.CHAIN_MODE) {
			session.registerResponse(NippResponse.transmitChainDataResp);
	   		try {
	        	// The reader wraps the shared input stream before the request is sent, then reads
	        	// the reply bytes directly rather than through the session's receiveResponse.
	        	BinaryInputReader reader = new BinaryInputReader(sessionInputStream);
	        	sendRequest(NippRequest.transmitDataReq, new TransmitDataRequestBody(indexOfRequestedData));        	  	
	        	
	            MessageHeader header = new MessageHeader();
	            // The header is a fixed 12 bytes, and its minor version sets the media link size:
	            // 16 bytes for version 3 and above, otherwise 12. So a header with minor version 2
	            // is followed by a 12-byte link.
	            header.unpack(reader.readBuf(12));
	            mediaLink = new MediaLink();
	            if (header.getMinorVersion() >= 3) { // extended format for MEDIA_LINK
	            	mediaLink.unpack(reader.readBuf(16));
	            }
	            else { // legacy format
	            	mediaLink.unpack(reader.readBuf(12));	            	
	            }
	       		// A link whose media type code the enum does not know is reported as a failed
	       		// request.
	       		MediaType mediaType = MediaType.valueOf(mediaLink.getMediaType());
	    		if (mediaType == null)
	    			throw new RequestFailedException("media-type field is unknown for received media data");
	    		// Only the header and link are consumed. The returned MediaData carries a new
	    		// empty Binary, and the bytes after the link remain on the stream for the caller.
	    		Binary mediaDataChunk = new Binary();
	    		return new MediaData(mediaType, mediaLink, mediaDataChunk);        	
			} catch (BufferUnderflowException e) {
				// Decoding and end-of-stream failures from the binary layer reach callers as
				// IOException.
				throw new IOException(e);
			} catch (BufferUnpackException e) {
				throw new IOException(e);
			} catch (EndOfStreamException e) {
				throw new IOException(e);
			}
	   		finally {
	   			session.unregisterResponse(NippResponse.transmitChainDataResp.getId());
			}
		}
		else {
			try {
	        	BinaryInputReader reader = new BinaryInputReader(sessionInputStream);
	        	sendRequest(NippRequest.transmitDataReq, new TransmitDataRequestBody(indexOfRequestedData));        	  	
	        	
	            MessageHeader header = new MessageHeader();
	            header.unpack(reader.readBuf(12));
	            mediaLink = new MediaLink();
	            if (header.getMinorVersion() >= 3) { // extended format for MEDIA_LINK
	            	mediaLink.unpack(reader.readBuf(16));
	            }
	            else { // legacy format
	            	mediaLink.unpack(reader.readBuf(12));	            	
	            }
	       		MediaType mediaType = MediaType.valueOf(mediaLink.getMediaType());
	    		if (mediaType == null)
	    			throw new RequestFailedException("media-type field is unknown for received media data");
	    		Binary mediaDataChunk = new Binary();
	    		return new MediaData(mediaType, mediaLink, mediaDataChunk);        	
			} catch (BufferUnderflowException e) {
				throw new IOException(e);
			} catch (BufferUnpackException e) {
				throw new IOException(e);
			} catch (EndOfStreamException e) {
				throw new IOException(e);
			}
	   		finally {
				session.unregisterResponse(NippResponse.transmitMediaDataResp.getId());
			}
		}
	}
	
	/**
	 * Выполнение NIPP-запроса.
	 */
	@SuppressWarnings("unchecked")
	private <REQUEST_BODY extends RequestData, RESPONSE_BODY extends ResponseData> RESPONSE_BODY executeRequest(
			NippRequest.Descriptor<REQUEST_BODY> req, REQUEST_BODY data, NippResponse.Descriptor<RESPONSE_BODY> resp) throws IOException, RequestFailedException {
		// Sends the request and returns the next received response body, so replies must come back
		// in the order requests are sent.
		sendRequest(req, data);
		return receiveResponse(resp);
	}
	
	private <REQUEST_BODY extends RequestData> void sendRequest(
			NippRequest.Descriptor<REQUEST_BODY> req, REQUEST_BODY data) throws IOException, RequestFailedException {
		assert req != null;
    	try {
        	// req.create builds the outgoing unit from the body, which is null for bodiless
        	// requests. A send failure is reported as RequestFailedException.
        	session.sendRequest(req.create(data));
		} catch (SendUnitFailedException e) {
			throw new RequestFailedException("send request failed", e);
		}
	}
	
	private <RESPONSE_BODY extends ResponseData> RESPONSE_BODY receiveResponse(
			NippResponse.Descriptor<RESPONSE_BODY> resp) throws IOException, RequestFailedException {
		assert resp != null;
		
		try {
			// Waits for the next incoming unit and uses the descriptor's wrap to get its typed
			// body. End of stream, an invalid unit and an unwanted response each become
			// RequestFailedException with their own message.
			BasicIncomingUnit<MessageHeader, ResponseData, ?> unit = session.receiveResponse(true);
			assert unit != null;
			return resp.wrap(unit).getBody();
		} catch (EndOfStreamException e) {
			throw new RequestFailedException("end-of-stream detected while executing request", e);
		} catch (InvalidUnitReceivedException e) {
			throw new RequestFailedException("unexpected response received", e);
		} catch (UnwantedResponseException e) {
			throw new RequestFailedException("unwanted response received", e);
		}
	}
	
}
