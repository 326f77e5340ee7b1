package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

/**
 * Per-channel alarm input state; callers compare raw bytes against getCode, since there is no
 * reverse lookup.
 */
public enum AlarmInState {

    NOT_SUPPORTED(0),
    ALARM_IN_EFFECT(1),
    ALARM_IN_NOT_EFFECT(2);

    private final byte code;

    public byte getCode() {
        return code;
    }

    private AlarmInState(int code) {
        this.code = (byte) code;
    }
}
