// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.unitstream.basic;

import java.nio.ByteOrder;

import ru.focusmedia.comms.binary.Binary;
import ru.focusmedia.comms.binary.BinaryPacker;
import ru.focusmedia.comms.binobject.AbstractPackableObject;
import ru.focusmedia.comms.session.client.basic.AbstractMessageHeader;
import ru.focusmedia.comms.unitstream.OutgoingUnit;

/** A header and an optional body; packing sets the header's body length. */
public class BasicOutgoingUnit<H extends AbstractMessageHeader<?>, B extends AbstractPackableObject> implements OutgoingUnit {
    private final H header;
    private final B body;

    public BasicOutgoingUnit(H header, B body) {
        this.header = header;
        this.body = body;
    }

    @Override
    public Binary pack() {
        Binary b = body == null ? new Binary() : body.pack();
        header.setBodyLength(b.length());
        BinaryPacker p = new BinaryPacker(ByteOrder.BIG_ENDIAN);
        p.packBinary(header.pack());
        p.packBinary(b);
        return p.toBinary();
    }
}
