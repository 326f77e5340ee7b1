/*
 * Maps the numeric stream type codes carried in the header to constants, and groups them into
 * video, audio and text kinds.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.stream.impl;

public enum StreamType {
    LIVE_VIDEO(0),
    SEARCH_VIDEO(1),
    LIVE_AUDIO(2),
    SEARCH_AUDIO(3),
    ARCHIVE_AUDIO(4),
    SEARCH_TEXT(5),
    LIVE_AUDIO_H264(6),
    SEARCH_AUDIO_H264(7),
    ARCHIVE_AUDIO_H264(8);

    public boolean isVideo() {
        return this == LIVE_VIDEO || this == SEARCH_VIDEO;
    }

    public boolean isAudioH264() {
        return this == LIVE_AUDIO_H264
            || this == SEARCH_AUDIO_H264
            || this == ARCHIVE_AUDIO_H264
            ;
    }

    /**
     * Audio covers both the plain and the H264 audio variants, six constants in all.
     */
    public boolean isAudio() {
        return isAudioH264()
            || this == LIVE_AUDIO
            || this == SEARCH_AUDIO
            || this == ARCHIVE_AUDIO
            ;
    }

    public boolean isText() {
        return this == SEARCH_TEXT;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans the constants in order and matches on code. For example, 6 gives LIVE_AUDIO_H264, and
     * any code outside 0 to 8 gives null.
     */
    public static StreamType valueOf(int type) {
        for(StreamType val : values()) {
            if(val.getType() == type) {
                return val;
            }
        }
        return null;
    }

    private StreamType(int type) {
        this.type = type;
    }

    private final int type;
}
