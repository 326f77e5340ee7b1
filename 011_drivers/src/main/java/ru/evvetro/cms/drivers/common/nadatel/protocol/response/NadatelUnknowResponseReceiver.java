/*
 * Reads one reply whose kind is not known in advance: it reads the header, picks the response
 * class by the header's static signal and lets that class read the body.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;
import java.io.InputStream;

import ru.evvetro.cms.core.exceptions.NotYetImplementedException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelHeader;

public class NadatelUnknowResponseReceiver {
 
	/**
	 * No signal check follows, because the switch has already chosen the class. For any other
	 * signal, NotYetImplementedException is thrown with the header consumed and the body still
	 * unread.
	 */
	public static NadatelResponse receive(InputStream is) throws IOException, NadatelProtocolException {

		NadatelHeader header = NadatelResponse.readHeader(is);
		// TODO implement all receiver types
		
		switch (header.getStaticSignal()) {
		case 0x34: return new MACResponse().readBody(header, is); 
		case 0x11: return new LoginResponse().readBody(header, is);
		case 0x14: return new KeepAliveResponse().readBody(header, is);
		case 0x38: return new ChannelNameResponse().readBody(header, is);
		case 0x18: return new LiveResponse().readBody(header, is);
		case 0x20: return new SearchImageResponse().readBody(header, is);
		case 0x22: return new GetCalendarDataResponse().readBody(header, is);
		case 0x24: return new GetTimebarDataResponse().readBody(header, is);
				 
		default: throw new NotYetImplementedException();
		}
	}
	
}
