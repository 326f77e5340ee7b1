/*
 * Per-channel event kinds: begin/end pairs for recording, motion and alarms, plus camera and video
 * states.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public enum ChannelEventType {
    CAMERA_CONNECTED,
    VIDEO_LOSS,
    COVERT,
    USER_DISABLED,
    RECORDING_BEGIN,
    RECORDING_END,
    MOTION_BEGIN,
    MOTION_END,
    ALARM_IN_BEGIN,
    ALARM_IN_END,
    ALARM_OUT_BEGIN,
    ALARM_OUT_END;
}
