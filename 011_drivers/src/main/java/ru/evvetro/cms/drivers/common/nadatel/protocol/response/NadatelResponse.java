/*
 * Base class for decoding one reply. read pulls the header, checks that its static signal matches
 * the type the subclass was built for, and then calls readBody(header, is). That method wraps the
 * stream with the header's encryption, reads the 4-byte session id and lets the subclass read its
 * own fields. A caller that must look at the header first, as NadatelUnknowResponseReceiver does,
 * calls readHeader and then readBody(header, is) directly, which skips the signal check.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;
import java.io.InputStream;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelHeader;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public abstract class NadatelResponse {

	protected NadatelHeader header;
	protected Encryption encryption;

	public final NadatelResponseType type;
	protected int sessionId;

	public NadatelResponse(NadatelResponseType type) {
		this.type = type;
	}

	public NadatelResponse read(InputStream is) throws IOException, NadatelProtocolException {
		header = readHeader(is);

		if (header.getStaticSignal() != type.staticSignal) {
			throw new NadatelProtocolException("Expected message " + type + " but " + header.getStaticSignal() + " received");
		}

		readBody(header, is);

		return this;
	}


	public static NadatelHeader readHeader(InputStream is) throws IOException, NadatelProtocolException {
		NadatelHeader header = new NadatelHeader();
		header.read(is);
		return header;
	}

	public NadatelResponse readBody(NadatelHeader header, InputStream is) throws IOException, NadatelProtocolException {

		this.header = header;

		NadatelInputStream nis = new NadatelInputStream(is, header.getEncryption());

		sessionId = nis.readInt();

		readBody(nis);

		return this;
	}

	protected abstract void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException;

	public int getSessionId() {
		return sessionId;
	}
}
