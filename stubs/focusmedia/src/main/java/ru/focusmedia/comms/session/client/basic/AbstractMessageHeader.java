// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import ru.focusmedia.comms.binary.Binary;

/** A header that is also sent. */
public abstract class AbstractMessageHeader<ID> extends AbstractResponseHeader<ID> {
    public abstract void setBodyLength(int bodyLength);

    public abstract Binary pack();
}
