/*
 * Playback control commands: play, stop, fast and single-frame moves, and jumps to either end.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.data;

public enum PlayerCommand
{
    PLAY,
    STOP,
    FAST_FORWARD,
    FAST_BACKWARD,
    FRAME_FORWARD,
    FRAME_BACKWARD,
    BEGIN,
    END
}
