/*
 * Consumes a MAC reply without decoding it: the base class reads the 4-byte session id and
 * readBody skips a fixed 40 bytes, 44 in all, whatever the header's body size says.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class MACResponse extends NadatelResponse {

	public MACResponse() {
		super(NadatelResponseType.mac);
	}

	@Override
	protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
		// body is not parsed, 40 bytes are skipped
		nis.readFully(new byte[40]);
	}

}
