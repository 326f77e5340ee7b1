// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binobject;

import java.nio.ByteOrder;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryUnpacker;
import ru.focusmedia.comms.binary.BufferUnderflowException;
import ru.focusmedia.comms.binary.BufferUnpackException;

/** An object read from binary by its unpackData hook. */
public abstract class AbstractUnpackableObject {
    private final ByteOrder order;

    public AbstractUnpackableObject(ByteOrder order) {
        this.order = order;
    }

    public abstract void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException;

    public void unpack(Binary b) throws BufferUnderflowException, BufferUnpackException {
        unpackData(new BinaryUnpacker(b, order));
    }
}
