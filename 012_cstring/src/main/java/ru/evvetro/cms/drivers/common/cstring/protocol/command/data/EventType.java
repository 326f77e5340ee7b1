/*
 * Event type flags whose codes, apart from REC_TYPE_NO, are distinct powers of two, so they
 * combine in a bitmask and are tested with bitwise AND.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

public enum EventType {
    REC_TYPE_NO(0),
    REC_TYPE_C(1),
    REC_TYPE_M(2),
    REC_TYPE_A(4),
    REC_TYPE_T(8),
    REC_TYPE_POS(16),
    REC_TYPE_PRE(32),
    REC_TYPE_PANIC(64);

    private final int code;

    public int getCode() {
        return code;
    }

    private EventType(int code) {
        this.code = code;
    }

}
