// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import java.io.IOException;

import ru.focusmedia.comms.binobject.AbstractPackableObject;
import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.focusmedia.comms.connection.Connection;
import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;
import ru.focusmedia.comms.unitstream.SendUnitFailedException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;
import ru.focusmedia.comms.unitstream.basic.BasicOutgoingUnit;
import ru.focusmedia.comms.unitstream.basic.factory.BasicIncomingObjectFactory;

/** Request/response client session: replies are matched by message id only, in the order they come. */
public abstract class BasicClientSession1<ID, H extends AbstractMessageHeader<ID>, RQ extends AbstractPackableObject, RS extends AbstractUnpackableObject>
        extends AbstractBasicClientSession<BasicOutgoingUnit<H, RQ>, ID, H, RS> {

    public BasicClientSession1(Connection connection, int headerLength, Class<H> headerClass) throws IOException {
        super(connection, headerLength, headerClass);
    }

    public void sendRequest(BasicOutgoingUnit<H, RQ> request) throws IOException, SendUnitFailedException {
        send(request);
    }

    public BasicIncomingUnit<H, RS, BasicIncomingObjectFactory<ID, H, RS>> receiveResponse(boolean wait)
            throws IOException, EndOfStreamException, InvalidUnitReceivedException {
        return receiveMessage(wait);
    }
}
