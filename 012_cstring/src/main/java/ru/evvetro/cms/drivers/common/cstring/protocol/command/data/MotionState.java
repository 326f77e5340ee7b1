package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

public enum MotionState {

    NOT_SUPPORTED(0),
    MOTION_EFFECT(1),
    MOTION_NOT_EFFECT(2);

    private final byte code;

    public byte getCode() {
        return code;
    }

    private MotionState(int code) {
        this.code = (byte) code;
    }
}
