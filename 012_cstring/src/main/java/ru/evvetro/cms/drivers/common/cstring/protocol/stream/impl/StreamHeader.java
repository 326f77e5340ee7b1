/*
 * Describes the fixed eight-byte header that comes before each stream unit: a type code and a
 * payload size, both read as little-endian ints. The session uses the type as the unit id, and
 * getBodyLength gives the number of bytes that follow the header.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.session.client.basic.AbstractResponseHeader;
import ru.evvetro.cms.drivers.common.cstring.protocol.stream.session.StreamSession;

public final class StreamHeader
extends AbstractResponseHeader<Integer>
{

    public static final int HEADER_LENGTH = 8;

    private int type;
    private int size;

    public StreamHeader() {

    }

    public StreamHeader(int type, int size) {
        assert(size >= 0);
        this.type = type;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return String.format(
            "type: %d, size: %d", type, size
        );
    }

    @Override
    public Integer getId() {
        return type;
    }

    /**
     * Video types add 77 bytes to the declared size. For example, type 0 with size 1000 gives
     * 1077, and type 2 with size 1000 gives 1000. The type must be one that StreamType knows,
     * because valueOf returns null for any other code.
     */
    public int getBodyLength() {
        StreamType t = StreamType.valueOf(type);
        assert(t != null);
        return size + (t.isVideo() ? 77 : 0);
    }

    @Override
    public void unpack(Binary buf)
    throws BufferUnderflowException, BufferUnpackException
    {
        if(buf == null) {
            throw new BufferUnderflowException(
                "buffer must not be null"
            );
        }
        // Exactly eight bytes are required, so a shorter or longer buffer fails before either
        // field changes.
        if(buf.length() != HEADER_LENGTH) {
            throw new BufferUnderflowException(String.format(
                "invalid buffer length, header length must be %d",
                HEADER_LENGTH
            ));
        }

        BinaryUnpacker u = new BinaryUnpacker(
            buf, StreamSession.BYTE_ORDER
        );
        type = u.unpackInt();
        size = u.unpackInt();

        assert(u.available() == 0);
    }
}
