// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binobject;

import java.nio.ByteOrder;

import ru.focusmedia.comms.binary.BinaryPacker;

/** An object both read (unpackData) and written (packData). */
public abstract class AbstractRepackableObject extends AbstractUnpackableObject {
    public AbstractRepackableObject(ByteOrder order) {
        super(order);
    }

    public abstract void packData(BinaryPacker p);
}
