// Tests of the stand-in for the missing ru.focusmedia library.
package ru.focusmedia.comms;

import static org.junit.Assert.*;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import ru.focusmedia.comms.binary.*;

public class BinaryTest {
    @Test
    public void roundTripInBothOrders() throws Exception {
        for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
            BinaryPacker p = new BinaryPacker(order);
            p.packByte((byte) -2);
            p.packUnsignedByte(0xFE);
            p.packShort((short) -3);
            p.packUnsignedShort(0xFFFD);
            p.packInt(0x01020304);
            p.packUnsignedInt(0xFFFFFFF0L);
            p.packLong(-5L);
            p.packCStringBuf("root", 8);
            p.packCStringBuf("toolong", 4);
            p.packBinary(new Binary(new byte[] { 't', 'x', 0 }));
            assertEquals(1 + 1 + 2 + 2 + 4 + 4 + 8 + 8 + 4 + 3, p.size());
            Binary b = p.toBinary();
            byte[] intBytes = Arrays.copyOfRange(b.toByteArray(), 6, 10);
            assertArrayEquals(order == ByteOrder.LITTLE_ENDIAN ? new byte[] { 4, 3, 2, 1 } : new byte[] { 1, 2, 3, 4 }, intBytes);
            BinaryUnpacker u = new BinaryUnpacker(b, order);
            assertEquals(-2, u.unpackByte());
            assertEquals(0xFE, u.unpackUnsignedByte());
            assertEquals(-3, u.unpackShort());
            assertEquals(0xFFFD, u.unpackUnsignedShort());
            assertEquals(0x01020304, u.unpackInt());
            assertEquals(0xFFFFFFF0L, u.unpackUnsignedInt());
            assertEquals(-5L, u.unpackLong());
            assertEquals("root", u.unpackCStringBuf(8));
            assertEquals("tool", u.unpackCStringBuf(4));
            assertEquals("tx", u.unpackCString(8));
            assertEquals(0, u.available());
        }
    }

    @Test
    public void underflowConsumesNothing() throws Exception {
        BinaryUnpacker u = new BinaryUnpacker(new Binary(new byte[] { 1, 2, 3 }), ByteOrder.LITTLE_ENDIAN);
        try {
            u.unpackInt();
            fail();
        } catch (BufferUnderflowException e) {
            assertEquals(3, u.available());
        }
        assertArrayEquals(new byte[] { 1, 2, 3 }, u.unpackBytes(3));
        try {
            u.unpackByte();
            fail();
        } catch (BufferUnderflowException e) {
        }
    }

    @Test(expected = BufferUnpackException.class)
    public void cStringWithoutNulWithinMaxIsRejected() throws Exception {
        new BinaryUnpacker(new Binary("abcdef".getBytes()), ByteOrder.LITTLE_ENDIAN).unpackCString(4);
    }
}
