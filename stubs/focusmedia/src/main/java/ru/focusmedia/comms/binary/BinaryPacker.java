// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/** Appends values in the given byte order; unsigned values are written from their low bits. */
public class BinaryPacker {
    static final Charset CHARSET = Charset.forName("ISO-8859-1");
    private ByteBuffer buf;

    public BinaryPacker(ByteOrder order) {
        buf = ByteBuffer.allocate(64).order(order);
    }

    private ByteBuffer room(int n) {
        if (buf.remaining() < n) {
            ByteBuffer b = ByteBuffer.allocate(Math.max(2 * buf.capacity(), buf.position() + n)).order(buf.order());
            buf.flip();
            buf = b.put(buf);
        }
        return buf;
    }

    public void packByte(byte v) {
        room(1).put(v);
    }

    public void packUnsignedByte(int v) {
        room(1).put((byte) v);
    }

    public void packShort(short v) {
        room(2).putShort(v);
    }

    public void packUnsignedShort(int v) {
        room(2).putShort((short) v);
    }

    public void packInt(int v) {
        room(4).putInt(v);
    }

    public void packUnsignedInt(long v) {
        room(4).putInt((int) v);
    }

    public void packLong(long v) {
        room(8).putLong(v);
    }

    /** Exactly n bytes: the string, cut to n bytes or padded with NULs. */
    public void packCStringBuf(String s, int n) {
        room(n).put(Arrays.copyOf(s.getBytes(CHARSET), n));
    }

    public void packBinary(Binary b) {
        room(b.data.length).put(b.data);
    }

    public int size() {
        return buf.position();
    }

    public Binary toBinary() {
        return new Binary(Arrays.copyOf(buf.array(), buf.position()));
    }
}
