// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.unitstream;

import ru.focusmedia.comms.binary.Binary;

/** A unit a session can send: its bytes as they go on the wire. */
public interface OutgoingUnit {
    Binary pack();
}
