/*
 * Lists the response descriptors used to decode incoming messages, each pairing a MessageId's
 * numeric id with the body class to read. Unlike the request side, the response Descriptor adds no
 * header logic and uses ResponseDescriptor as is. profileDigestResp and monthlyProfileResp both
 * use NIPP_PROFILE_RES, and transmitMediaDataResp and transmitChainDataResp both use
 * NIPP_IMAGE_RES, so in each pair the id alone does not tell them apart; they differ only in body
 * class. Responses without a body, such as setGroupResp, get a null body class.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import ru.focusmedia.comms.session.client.basic.ResponseDescriptor;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.AuthenticationResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.ConfigurationResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.MonthlyProfileResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.ProfileDigestResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.SearchIndexResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.SetChainModeResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.TransmitChainDataResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.response.TransmitMediaDataResponseBody;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageHeader;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageId;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

public final class NippResponse {
	public static class Descriptor<BODY extends ResponseData> extends ResponseDescriptor<Integer, MessageHeader, ResponseData, BODY> {
		public Descriptor(MessageId id, Class<BODY> bodyClass) {
			super(id.getId(), bodyClass);	
		}
	}

	//  служебные запросы
	// ----------------------------------------------------------------
	
	public static final Descriptor<AuthenticationResponseBody> authenticationResp =
			descriptor(MessageId.NIPP_AUTH_RES, AuthenticationResponseBody.class);
	
	/**
	 * The matching request, configurationReq, carries no body, while its response is decoded into
	 * ConfigurationResponseBody.
	 */
	public static final Descriptor<ConfigurationResponseBody> configurationResp =
			descriptor(MessageId.NIPP_NCFG_RES, ConfigurationResponseBody.class);

	/**
	 * No body class: the one-argument helper passes null, so only the id describes this response.
	 */
	public static final Descriptor<?> setGroupResp =
			descriptor(MessageId.NIPP_RES_SET_GROUP);

	// информационные запросы
	// ----------------------------------------------------------------

	//очередной плейлист
	public static final Descriptor<ProfileDigestResponseBody> profileDigestResp =
			descriptor(MessageId.NIPP_PROFILE_RES, ProfileDigestResponseBody.class);
	
	// месячный плейлист
	public static final Descriptor<MonthlyProfileResponseBody> monthlyProfileResp =
			descriptor(MessageId.NIPP_PROFILE_RES, MonthlyProfileResponseBody.class);
	
	// конфигурационные запросы
	// ----------------------------------------------------------------
	
	public static final Descriptor<SearchIndexResponseBody> searchIndexResp =
			descriptor(MessageId.NIPP_SEARCH_RES, SearchIndexResponseBody.class);
	
	public static final Descriptor<SetChainModeResponseBody> setChainModeResp =
			descriptor(MessageId.NIPP_CHAIN_MODE_RES, SetChainModeResponseBody.class);

	// рекламные запросы
	// ----------------------------------------------------------------

	public static final Descriptor<TransmitMediaDataResponseBody> transmitMediaDataResp =
			descriptor(MessageId.NIPP_IMAGE_RES, TransmitMediaDataResponseBody.class);

	/**
	 * Uses the same NIPP_IMAGE_RES id as transmitMediaDataResp above, differing only in the body
	 * class it decodes into.
	 */
	public static final Descriptor<TransmitChainDataResponseBody> transmitChainDataResp =
			descriptor(MessageId.NIPP_IMAGE_RES, TransmitChainDataResponseBody.class);
	
	// helpers
	// ----------------------------------------------------------------
	
	static <BODY extends ResponseData> Descriptor<BODY> descriptor(MessageId id, Class<BODY> bodyClass) {
		// As on the request side, with assertions disabled a null id fails in the Descriptor
		// constructor at id.getId() instead.
		assert id != null;
		return new Descriptor<BODY>(id, bodyClass);
	}

	/**
	 * Overload for bodiless responses; delegates with a null body class.
	 */
	static Descriptor<?> descriptor(MessageId id) {
		return descriptor(id, null);
	}
}
