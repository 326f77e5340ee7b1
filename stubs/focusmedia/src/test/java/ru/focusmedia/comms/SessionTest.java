// Tests of the stand-in for the missing ru.focusmedia library.
package ru.focusmedia.comms;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteOrder;

import org.junit.Test;

import ru.focusmedia.comms.binary.*;
import ru.focusmedia.comms.binobject.*;
import ru.focusmedia.comms.connection.socket.SocketConnection;
import ru.focusmedia.comms.session.client.UnwantedResponseException;
import ru.focusmedia.comms.session.client.basic.*;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;

public class SessionTest {
    static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;

    /** id i32, body length i32 */
    public static class Hdr extends AbstractMessageHeader<Integer> {
        int id, len;

        public Integer getId() { return id; }
        public int getBodyLength() { return len; }
        public void setBodyLength(int n) { len = n; }

        public Binary pack() {
            BinaryPacker p = new BinaryPacker(LE);
            p.packInt(id);
            p.packInt(len);
            return p.toBinary();
        }

        public void unpack(Binary b) throws BufferUnderflowException {
            BinaryUnpacker u = new BinaryUnpacker(b, LE);
            id = u.unpackInt();
            len = u.unpackInt();
        }
    }

    public static class Req extends AbstractPackableObject {
        public Req() { super(LE); }
        public void packData(BinaryPacker p) { p.packUnsignedShort(0xBEEF); }
    }

    public static class Resp extends AbstractUnpackableObject {
        long value;
        public Resp() { super(LE); }
        public void unpackData(BinaryUnpacker u) throws BufferUnderflowException { value = u.unpackUnsignedInt(); }
    }

    static byte[] msg(int id, int... body) {
        BinaryPacker p = new BinaryPacker(LE);
        p.packInt(id);
        p.packInt(body.length);
        for (int b : body)
            p.packUnsignedByte(b);
        return p.toBinary().toByteArray();
    }

    @Test
    public void requestAndReplyOverSocketPair() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(ss.getInetAddress(), ss.getLocalPort());
                Socket device = ss.accept()) {
            BasicClientSession1<Integer, Hdr, AbstractPackableObject, AbstractUnpackableObject> session =
                    new BasicClientSession1<Integer, Hdr, AbstractPackableObject, AbstractUnpackableObject>(new SocketConnection(client), 8, Hdr.class) {};
            RequestDescriptor<Integer, Hdr, AbstractPackableObject, Req> req = new RequestDescriptor<Integer, Hdr, AbstractPackableObject, Req>(7, Req.class) {
                protected Hdr createHeader() {
                    Hdr h = new Hdr();
                    h.id = getId();
                    return h;
                }
            };
            ResponseDescriptor<Integer, Hdr, AbstractUnpackableObject, Resp> resp = new ResponseDescriptor<Integer, Hdr, AbstractUnpackableObject, Resp>(8, Resp.class);
            session.registerResponse(resp);

            session.sendRequest(req.create(new Req()));
            byte[] sent = new byte[10];
            new DataInputStream(device.getInputStream()).readFully(sent);
            assertArrayEquals(msg(7, 0xEF, 0xBE), sent);

            OutputStream out = device.getOutputStream();
            out.write(msg(8, 1, 0, 0, 0x80));
            out.write(msg(9, 5));
            out.write(msg(8, 2, 0, 0, 0));
            BasicIncomingUnit<Hdr, AbstractUnpackableObject, ?> unit = session.receiveResponse(true);
            assertEquals(0x80000001L, resp.wrap(unit).getBody().value);
            try {
                session.receiveResponse(true);
                fail();
            } catch (InvalidUnitReceivedException e) {
                assertTrue(e.getMessage().contains("unregistered"));
            }
            unit = session.receiveResponse(true); // the rejected message's body was consumed: still in step
            assertEquals(2L, ((Resp) unit.getBody()).value);
            try {
                new ResponseDescriptor<Integer, Hdr, AbstractUnpackableObject, Resp>(9, Resp.class).wrap(unit);
                fail();
            } catch (UnwantedResponseException e) {
            }
        }
    }
}
