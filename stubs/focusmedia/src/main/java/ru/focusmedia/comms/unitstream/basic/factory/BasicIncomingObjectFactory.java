// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.unitstream.basic.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;
import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.focusmedia.comms.session.client.basic.AbstractResponseHeader;
import ru.focusmedia.comms.session.client.basic.ResponseDescriptor;
import ru.focusmedia.comms.unitstream.InvalidUnitReceivedException;

/** Makes headers, and bodies of the response registered under the header's id. */
public class BasicIncomingObjectFactory<ID, H extends AbstractResponseHeader<ID>, B extends AbstractUnpackableObject> {
    private final Class<H> headerClass;
    private final Map<ID, ResponseDescriptor<ID, H, B, ?>> responses = new ConcurrentHashMap<ID, ResponseDescriptor<ID, H, B, ?>>();

    public BasicIncomingObjectFactory(Class<H> headerClass) {
        this.headerClass = headerClass;
    }

    public void register(ResponseDescriptor<ID, H, B, ?> d) {
        responses.put(d.getId(), d);
    }

    public void unregister(ID id) {
        responses.remove(id);
    }

    public H createHeader(Binary b) throws InvalidUnitReceivedException {
        H h = create(headerClass);
        try {
            h.unpack(b);
        } catch (BufferUnderflowException | BufferUnpackException e) {
            throw new InvalidUnitReceivedException("bad header: " + e.getMessage(), e);
        }
        return h;
    }

    public B createBody(H header, Binary b) throws InvalidUnitReceivedException {
        ResponseDescriptor<ID, H, B, ?> d = responses.get(header.getId());
        if (d == null)
            throw new InvalidUnitReceivedException("unregistered response id " + header.getId() + " (" + header + ")");
        if (d.getBodyClass() == null)
            return null;
        B body = create(d.getBodyClass());
        try {
            body.unpack(b);
        } catch (BufferUnderflowException | BufferUnpackException e) {
            throw new InvalidUnitReceivedException("bad body of response " + header.getId() + ": " + e.getMessage(), e);
        }
        return body;
    }

    private static <T> T create(Class<T> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c.getName(), e);
        }
    }
}
