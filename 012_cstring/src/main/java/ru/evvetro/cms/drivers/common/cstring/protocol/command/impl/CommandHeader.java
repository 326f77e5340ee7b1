/*
 * Models the fixed 8-byte header of a command message: a high command code, a low command code and
 * a body size. pack writes the three fields as two shorts and an int in CommandSession.BYTE_ORDER.
 * unpack reads them back in the same order from exactly 8 bytes and rejects sizes outside a fixed
 * range. getId pairs the two codes as the header's identity, and getBodyLength and setBodyLength
 * read and write the same size field.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.impl;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.session.client.basic.AbstractMessageHeader;
import ru.focusmedia.util.tuple.Pair;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.session.CommandSession;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrProtocolException;

public final class CommandHeader extends AbstractMessageHeader<Pair< Short, Short >> {

    /**
     * Equals 2 + 2 + 4 bytes, the sum of what pack writes; unpack accepts no other buffer length.
     */
    public static final int HEADER_LENGTH  = 8;
    /**
     * The constructor admits this value, but unpack rejects any negative size, so a header packed
     * with it is not read back by unpack.
     */
    public static final int UNKNOWN_DATA_SIZE = -1;

    private short cmdHigh;
    private short cmdLow;
    private int   dataSize;

    /**
     * Leaves all fields zero until unpack fills them.
     */
    public CommandHeader () {}

    public CommandHeader (final short cmdHigh, final short cmdLow, final int dataSize) {
        assert dataSize >= 0 || dataSize == UNKNOWN_DATA_SIZE;
        this.cmdHigh = cmdHigh;
        this.cmdLow = cmdLow;
        this.dataSize = dataSize;
    }

    public short getCmdHigh () {
        return this.cmdHigh;
    }

    public short getCmdLow () {
        return this.cmdLow;
    }

    public int getDataSize () {
        return this.dataSize;
    }

    public String toString () {
        return String.format("cmd-high: %d, cmd-low: %d, data-size: %d", this.cmdHigh, this.cmdLow, this.dataSize);
    }

    @Override
    public Pair< Short, Short > getId () {
        return Pair.makeTuple(this.cmdHigh, this.cmdLow);
    }

    public int getBodyLength () {
        return this.dataSize;
    }

    public void setBodyLength (final int bodyLength) {
        this.dataSize = bodyLength;
    }

    public Binary pack () {
        final BinaryPacker p = new BinaryPacker(CommandSession.BYTE_ORDER);
        p.packShort(this.cmdHigh);
        p.packShort(this.cmdLow);
        p.packInt(this.dataSize);
        assert p.size() == HEADER_LENGTH;
        return p.toBinary();
    }

    public void unpack (final Binary buf) throws BufferUnderflowException, BufferUnpackException {
        if (buf == null) {
            throw new BufferUnderflowException("buffer must not be null");
        } else if (buf.length() != HEADER_LENGTH) {
            throw new BufferUnderflowException("invalid buffer length, header length must be 8");
        } else {
            final BinaryUnpacker u = new BinaryUnpacker(buf, CommandSession.BYTE_ORDER);
            this.cmdHigh = u.unpackShort();
            this.cmdLow = u.unpackShort();
            this.dataSize = u.unpackInt();

            // Checked after the fields are assigned, so a rejected header still holds the decoded
            // values; a size of -1 or 32897 throws, while 0 and 32896 pass.
            if (this.dataSize < 0 || this.dataSize > 32896) {
                throw new MdrProtocolException("Data size error " + this.dataSize);
            }

            assert u.available() == 0;
        }
    }
}
