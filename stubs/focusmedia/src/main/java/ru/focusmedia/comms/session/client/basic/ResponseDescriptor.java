// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import ru.focusmedia.comms.binobject.AbstractUnpackableObject;
import ru.focusmedia.comms.session.client.UnwantedResponseException;
import ru.focusmedia.comms.unitstream.basic.BasicIncomingUnit;

/** A response kind: its id and its body class (null: no body). */
public class ResponseDescriptor<ID, H extends AbstractResponseHeader<ID>, BB extends AbstractUnpackableObject, B extends BB> {
    private final ID id;
    private final Class<B> bodyClass;

    public ResponseDescriptor(ID id, Class<B> bodyClass) {
        this.id = id;
        this.bodyClass = bodyClass;
    }

    public ID getId() {
        return id;
    }

    public Class<B> getBodyClass() {
        return bodyClass;
    }

    /** The unit as this response; throws if it is another one. */
    public ResponseWrapper<H, B> wrap(BasicIncomingUnit<H, BB, ?> unit) throws UnwantedResponseException {
        Object body = unit.getBody();
        if (!id.equals(unit.getHeader().getId()) || (bodyClass == null ? body != null : !bodyClass.isInstance(body)))
            throw new UnwantedResponseException("awaited response " + id + ", received " + unit.getHeader().getId());
        return new ResponseWrapper<H, B>(unit.getHeader(), bodyClass == null ? null : bodyClass.cast(body));
    }
}
