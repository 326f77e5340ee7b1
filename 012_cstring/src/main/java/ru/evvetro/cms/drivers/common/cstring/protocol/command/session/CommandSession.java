/*
 * Client session for the command channel. It hands the Connection to the generic
 * BasicClientSession1 with CommandHeader's fixed header length and class, and keys requests by a
 * pair of shorts. Beyond that it only publishes the byte order.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.session;

import java.io.IOException;
import java.nio.ByteOrder;

import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.client.basic.BasicClientSession1;
import ru.focusmedia.util.tuple.Pair;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.CommandHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.RequestData;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.impl.ResponseData;

public final class CommandSession
        extends BasicClientSession1<
            Pair<Short, Short>,
            CommandHeader,
            RequestData,
            ResponseData>
{
    /**
     * Little-endian order for the command protocol; nothing in this class reads it.
     */
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public CommandSession(
            final Connection connection)
            throws IOException
    {
        // Any IOException from the base constructor passes straight to the caller.
        super(
                connection,
                CommandHeader.HEADER_LENGTH,
                CommandHeader.class);
    }
}
