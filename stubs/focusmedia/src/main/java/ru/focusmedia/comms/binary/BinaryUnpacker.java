// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads values in the given byte order; a read that does not fit throws and consumes nothing. */
public class BinaryUnpacker {
    private final ByteBuffer buf;

    public BinaryUnpacker(Binary b, ByteOrder order) {
        buf = ByteBuffer.wrap(b.data).order(order);
    }

    private ByteBuffer need(int n) throws BufferUnderflowException {
        if (n < 0 || buf.remaining() < n)
            throw new BufferUnderflowException("need " + n + " bytes, " + buf.remaining() + " available");
        return buf;
    }

    public int available() {
        return buf.remaining();
    }

    public byte unpackByte() throws BufferUnderflowException {
        return need(1).get();
    }

    public int unpackUnsignedByte() throws BufferUnderflowException {
        return need(1).get() & 0xFF;
    }

    public short unpackShort() throws BufferUnderflowException {
        return need(2).getShort();
    }

    public int unpackUnsignedShort() throws BufferUnderflowException {
        return need(2).getShort() & 0xFFFF;
    }

    public int unpackInt() throws BufferUnderflowException {
        return need(4).getInt();
    }

    public long unpackUnsignedInt() throws BufferUnderflowException {
        return need(4).getInt() & 0xFFFFFFFFL;
    }

    public long unpackLong() throws BufferUnderflowException {
        return need(8).getLong();
    }

    public byte[] unpackBytes(int n) throws BufferUnderflowException {
        need(n);
        byte[] r = new byte[n];
        buf.get(r);
        return r;
    }

    public Binary unpackBinary(int n) throws BufferUnderflowException {
        return new Binary(unpackBytes(n));
    }

    public Binary unpackBinaryAvailable() {
        byte[] r = new byte[buf.remaining()];
        buf.get(r);
        return new Binary(r);
    }

    /** n bytes as text. */
    public String unpackString(int n) throws BufferUnderflowException {
        return new String(unpackBytes(n), BinaryPacker.CHARSET);
    }

    /** A fixed buffer of n bytes; the text ends at its first NUL. */
    public String unpackCStringBuf(int n) throws BufferUnderflowException {
        byte[] b = unpackBytes(n);
        int end = 0;
        while (end < n && b[end] != 0)
            end++;
        return new String(b, 0, end, BinaryPacker.CHARSET);
    }

    /** A NUL-terminated string of at most max bytes with its NUL; consumes the text and the NUL. */
    public String unpackCString(int max) throws BufferUnderflowException, BufferUnpackException {
        int p = buf.position();
        for (int i = 0; i < max; i++) {
            if (need(i + 1).get(p + i) == 0) {
                String s = new String(buf.array(), p, i, BinaryPacker.CHARSET);
                buf.position(p + i + 1);
                return s;
            }
        }
        throw new BufferUnpackException("no NUL within " + max + " bytes");
    }
}
