/*
 * Archive record kinds, each tied to a base EventType of the command protocol.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.EventType;

public enum ArchiveEventType {
    CONTINUOUS(EventType.REC_TYPE_C),
    MOTION(EventType.REC_TYPE_M),
    ALARM_IN(EventType.REC_TYPE_A),
    TEXT_IN(EventType.REC_TYPE_T),
    POS_ATM(EventType.REC_TYPE_POS),
    PRE_ALARM(EventType.REC_TYPE_PRE),
    EMERGENCY(EventType.REC_TYPE_PANIC);

    private final EventType baseEventType;

    private ArchiveEventType(EventType baseEventType) {
        this.baseEventType = baseEventType;
    }

    public EventType getBaseEventType() {
        return baseEventType;
    }

    /**
     * The numeric code comes from the base EventType, not from this enum's ordinal, so reordering
     * the constants does not change codes.
     */
    public int getCode() {
        return this.baseEventType.getCode();
    }
}
