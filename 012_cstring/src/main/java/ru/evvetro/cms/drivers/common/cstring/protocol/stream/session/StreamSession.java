/*
 * Client session for the stream connection, typed with StreamHeader as header and ResponseData as
 * body. It passes the header's eight-byte length and class to the base session so the base can
 * build and parse headers.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.session;

import java.io.IOException;
import java.nio.ByteOrder;

import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.client.basic.AbstractBasicClientSession;
import ru.focusmedia.comms.unitstream.OutgoingUnit;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.ResponseData;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl.StreamHeader;

public final class StreamSession
extends AbstractBasicClientSession<
    OutgoingUnit,
    Integer, StreamHeader,
    ResponseData
>
{
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public StreamSession(Connection connection)
    throws IOException
    {
        super(connection, StreamHeader.HEADER_LENGTH, StreamHeader.class);
    }
}
