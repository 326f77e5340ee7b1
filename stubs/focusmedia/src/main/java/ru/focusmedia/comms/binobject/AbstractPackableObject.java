// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binobject;

import java.nio.ByteOrder;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;

/** An object written to binary by its packData hook. */
public abstract class AbstractPackableObject {
    private final ByteOrder order;

    public AbstractPackableObject(ByteOrder order) {
        this.order = order;
    }

    public abstract void packData(BinaryPacker p);

    public Binary pack() {
        BinaryPacker p = new BinaryPacker(order);
        packData(p);
        return p.toBinary();
    }
}
