/*
 * Per-camera recording state enum; each constant stores its int constructor argument narrowed to a
 * byte code.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

public enum CamRecState {

    NOT_SUPPORTED(0),
    IN_RECORDING(1),
    NOT_RECORDING(2);

    private final byte code;

    public byte getCode() {
        return code;
    }

    private CamRecState(int code) {
        this.code = (byte) code;
    }
}
