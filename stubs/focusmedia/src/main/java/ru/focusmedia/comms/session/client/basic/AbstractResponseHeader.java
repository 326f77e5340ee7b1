// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client.basic;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;

/** A received header: the id of its message and the length of the body after it. */
public abstract class AbstractResponseHeader<ID> {
    public abstract ID getId();

    public abstract int getBodyLength();

    public abstract void unpack(Binary buf) throws BufferUnderflowException, BufferUnpackException;
}
