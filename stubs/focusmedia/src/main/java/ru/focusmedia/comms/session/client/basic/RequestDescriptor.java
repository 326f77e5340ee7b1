// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import ru.focusmedia.comms.binobject.AbstractPackableObject;
import ru.focusmedia.comms.unitstream.basic.BasicOutgoingUnit;

/** A request kind: its id, its body class (null: no body) and its header. */
public abstract class RequestDescriptor<ID, H extends AbstractMessageHeader<ID>, BB extends AbstractPackableObject, B extends BB> {
    private final ID id;
    private final Class<B> bodyClass;

    public RequestDescriptor(ID id, Class<B> bodyClass) {
        this.id = id;
        this.bodyClass = bodyClass;
    }

    public ID getId() {
        return id;
    }

    public boolean hasBody() {
        return bodyClass != null;
    }

    protected abstract H createHeader();

    public BasicOutgoingUnit<H, BB> create(B body) {
        return new BasicOutgoingUnit<H, BB>(createHeader(), body);
    }
}
