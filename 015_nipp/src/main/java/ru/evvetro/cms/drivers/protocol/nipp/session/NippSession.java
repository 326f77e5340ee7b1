/*
 * Client session for the NIPP protocol over a given connection, built on the base client session
 * with a fixed-length message header. Each message received is checked against its header's
 * protocol version, and any version outside 3.2 to 3.4 is rejected with an exception.
 */
package ru.evvetro.cms.drivers.protocol.nipp.session;

import java.io.IOException;
import java.nio.ByteOrder;

import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.client.basic.BasicClientSession1;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;
import ru.focusmedia.comms.unitstream.basic.factory.BasicIncomingObjectFactory;
import ru.evvetro.cms.drivers.protocol.nipp.impl.MessageHeader;
import ru.evvetro.cms.drivers.protocol.nipp.impl.RequestData;
import ru.evvetro.cms.drivers.protocol.nipp.impl.ResponseData;

public final class NippSession extends BasicClientSession1<Integer, MessageHeader, RequestData, ResponseData> {

	public static final int NIPP_VERSION_SUPPORTED_MAJOR = 3;
	public static final int NIPP_VERSION_SUPPORTED_MINOR_MIN = 2;
	public static final int NIPP_VERSION_SUPPORTED_MINOR_MAX = 4;
	/**
	 * Little-endian byte order published for the NIPP protocol; nothing in this class reads it.
	 */
	public static final ByteOrder NIPP_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * create nipp session
	 * @param connection nipp connection
	 */
	public NippSession(Connection connection) throws IOException {
		// Passes the base session the header's fixed length and header type.
		super(connection, MessageHeader.HEADER_LENGTH, MessageHeader.class);
	}

	@Override
	protected void validateReceivedMessage (BasicIncomingUnit<MessageHeader, ResponseData, BasicIncomingObjectFactory<Integer, MessageHeader, ResponseData>> resp) throws InvalidUnitReceivedException {
		assert (resp != null);

		// Both minor bounds are inclusive: 3.2 and 3.4 pass, while 3.1, 3.5 and 4.3 fail.
		if (resp.getHeader().getMajorVersion() != NIPP_VERSION_SUPPORTED_MAJOR
				|| resp.getHeader().getMinorVersion() < NIPP_VERSION_SUPPORTED_MINOR_MIN
				|| resp.getHeader().getMinorVersion() > NIPP_VERSION_SUPPORTED_MINOR_MAX) {
			
			// The message gives both the version received and the supported range.
			throw new InvalidUnitReceivedException("unsupported protocol (NVR using protocol version " + resp.getHeader().getMajorVersion() + "." + resp.getHeader().getMinorVersion()
					+ " but supported only versions " + NIPP_VERSION_SUPPORTED_MAJOR + "." + NIPP_VERSION_SUPPORTED_MINOR_MIN
					+ " - " + NIPP_VERSION_SUPPORTED_MAJOR + "." + NIPP_VERSION_SUPPORTED_MINOR_MAX + ")");
		}
	}
}
