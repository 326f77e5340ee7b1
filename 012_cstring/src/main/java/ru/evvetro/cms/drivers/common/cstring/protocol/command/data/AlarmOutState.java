/*
 * Per-channel alarm output state enum; each constant stores its int constructor argument narrowed
 * to a byte code.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

public enum  AlarmOutState {

    NOT_SUPPORTED(0),
    ALARM_OUT_EFFECT(1),
    ALARM_OUT_NOT_EFFECT(2);

    private final byte code;

    public byte getCode() {
        return code;
    }

    private AlarmOutState(int code) {
        this.code = (byte) code;
    }
}
