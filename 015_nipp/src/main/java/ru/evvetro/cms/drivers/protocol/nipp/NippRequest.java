/*
 * Defines the fixed set of request descriptors used to send messages over this protocol. Each
 * constant pairs one MessageId with the class of its body, built through the descriptor helpers,
 * and the nested Descriptor supplies the header put in front of the body. The descriptors are
 * created once when the class loads and are shared as static constants. A request that carries no
 * body gets a null body class.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import ru.focusmedia.comms.session.client.basic.RequestDescriptor;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.AuthenticationRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.ExtendedSearchIndexRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.MonthlyProfileRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SearchIndexRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SetChainModeRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.SetGroupRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.data.request.TransmitDataRequestBody;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageHeader;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageId;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;

public final class NippRequest {
	public static class Descriptor<BODY extends RequestData> extends RequestDescriptor<Integer, MessageHeader, RequestData, BODY> {
		@Override
		protected MessageHeader createHeader() {
			// Every request header is built from this descriptor's id plus the same three fixed
			// values -1, 3 and 4, so request types differ in the header only by id.
			return new MessageHeader(getId(), -1, 3, 4);
		}

		public Descriptor(MessageId id, Class<BODY> bodyClass) {
			super(id.getId(), bodyClass);	
		}
	}
	
	//  служебные запросы
	// ----------------------------------------------------------------
	
	public static final  Descriptor<AuthenticationRequestBody> authenticationReq =
			descriptor(MessageId.NIPP_AUTH_REQ, AuthenticationRequestBody.class);

	/**
	 * Has no body class: the one-argument helper passes null, so this request is described by its
	 * id alone.
	 */
	public static final  Descriptor<?> configurationReq =
			descriptor(MessageId.NIPP_NCFG_REQ);
	
	public static final  Descriptor<SetGroupRequestBody> setGroupReq =
			descriptor(MessageId.NIPP_REQ_SET_GROUP, SetGroupRequestBody.class);
	
	// информационные запросы
	// ----------------------------------------------------------------
	
	public static final  Descriptor<MonthlyProfileRequestBody> monthlyProfileReq =
			descriptor(MessageId.NIPP_PROFILE_REQ, MonthlyProfileRequestBody.class);
	
	// конфигурационные запросы
	// ----------------------------------------------------------------
	
	public static final Descriptor<SearchIndexRequestBody> searchIndexReq =
			descriptor(MessageId.NIPP_SEARCH_REQ, SearchIndexRequestBody.class);
	
	public static final Descriptor<ExtendedSearchIndexRequestBody> extendedSearchIndexReq =
			descriptor(MessageId.NIPP_EXTSEARCH_REQ, ExtendedSearchIndexRequestBody.class);
	
	public static final Descriptor<SetChainModeRequestBody> setChainModeReq =
			descriptor(MessageId.NIPP_CHAIN_MODE_REQ, SetChainModeRequestBody.class);
	
	// рекламные запросы
	// ----------------------------------------------------------------

	public static final Descriptor<TransmitDataRequestBody> transmitDataReq =
			descriptor(MessageId.NIPP_IMAGE_REQ, TransmitDataRequestBody.class);
	
	
	// helpers
	// ----------------------------------------------------------------
	
	static Descriptor<?> descriptor(MessageId id) {
		return descriptor(id, null);
	}

	/**
	 * The assert holds only when assertions are enabled; otherwise a null id fails with a
	 * NullPointerException in the Descriptor constructor when it calls getId().
	 */
	static <BODY extends RequestData> Descriptor<BODY> descriptor(MessageId id, Class<BODY> bodyClass) {
		assert id != null;
		return new Descriptor<BODY>(id, bodyClass);
	}
}
