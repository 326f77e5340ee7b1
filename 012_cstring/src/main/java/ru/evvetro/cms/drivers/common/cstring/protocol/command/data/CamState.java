/*
 * Per-camera connection and signal state enum with six constants, codes 0 to 5, each stored as a
 * byte from the int constructor argument.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

public enum CamState {

    NOT_SUPPORTED(0),
    CAMERA_CONNECTED(1),
    VIDEO_LOSS(2),
    COVERT(3),
    COVERT_AND_VIDEO_LOSS(4),
    USER_NOT_SELECTED(5);

    private final byte code;

    public byte getCode() {
        return code;
    }

    private CamState(int code) {
        this.code = (byte) code;
    }
}
