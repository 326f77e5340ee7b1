// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.session.AbstractSession;
import ru.focusmedia.comms.stream.binary.BinaryInputReader;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.OutgoingUnit;
import ru.focusmedia.comms.unitstream.SendUnitFailedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;
import ru.focusmedia.comms.unitstream.basic.factory.BasicIncomingObjectFactory;

/**
 * Sends units whole; receives exactly a header, then exactly its body, and unpacks the body of the response
 * registered under the header's id. No reader thread and no read-ahead: others may read the same stream.
 */
public abstract class AbstractBasicClientSession<OUT extends OutgoingUnit, ID, H extends AbstractResponseHeader<ID>, RS extends AbstractUnpackableObject>
        extends AbstractSession {
    private final int headerLength;
    private final BasicIncomingObjectFactory<ID, H, RS> factory;
    private final InputStream in;
    private final OutputStream out;

    public AbstractBasicClientSession(Connection connection, int headerLength, Class<H> headerClass) throws IOException {
        super(connection);
        this.headerLength = headerLength;
        factory = new BasicIncomingObjectFactory<ID, H, RS>(headerClass);
        in = connection.getInputStream();
        out = connection.getOutputStream();
    }

    public void registerResponse(ResponseDescriptor<ID, H, RS, ?> response) {
        factory.register(response);
    }

    public void unregisterResponse(ID id) {
        factory.unregister(id);
    }

    protected void send(OUT unit) throws IOException, SendUnitFailedException {
        if (getState() == State.CLOSED)
            throw new SendUnitFailedException("session closed");
        byte[] b = unit.pack().toByteArray();
        synchronized (out) {
            try {
                out.write(b);
                out.flush();
            } catch (IOException e) {
                setState(State.CLOSED);
                throw e;
            }
        }
    }

    /** The next message, or null if wait is false and no byte is pending. */
    public synchronized BasicIncomingUnit<H, RS, BasicIncomingObjectFactory<ID, H, RS>> receiveMessage(boolean wait)
            throws IOException, EndOfStreamException, InvalidUnitReceivedException {
        if (!wait && in.available() == 0)
            return null;
        BinaryInputReader reader = new BinaryInputReader(in);
        try {
            H header = factory.createHeader(reader.readBuf(headerLength));
            int n = header.getBodyLength();
            if (n < 0)
                throw new InvalidUnitReceivedException("invalid body length " + n + " (" + header + ")");
            BasicIncomingUnit<H, RS, BasicIncomingObjectFactory<ID, H, RS>> unit =
                    new BasicIncomingUnit<H, RS, BasicIncomingObjectFactory<ID, H, RS>>(header, factory.createBody(header, reader.readBuf(n)));
            validateReceivedMessage(unit);
            return unit;
        } catch (EndOfStreamException e) {
            setState(State.CLOSED);
            throw e;
        }
    }

    /** Hook: throw to reject a received message. */
    protected void validateReceivedMessage(BasicIncomingUnit<H, RS, BasicIncomingObjectFactory<ID, H, RS>> unit)
            throws InvalidUnitReceivedException {
    }
}
