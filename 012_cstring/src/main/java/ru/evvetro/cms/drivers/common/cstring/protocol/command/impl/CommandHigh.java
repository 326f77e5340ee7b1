/*
 * Lists the known high command codes, each a 16-bit value stored as a short. valueOf(short) maps a
 * code back to its constant by a linear scan over values() and returns null when no constant
 * matches, so callers must check for null.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.impl;

public enum CommandHigh {

    CMD_NET_LOGIN           (0x0100),
    CMD_NET_COLOR           (0x0200),
    CMD_NET_ALARMINFO       (0x0300),
    CMD_NET_PTZ             (0x0400),
    CMD_NET_SEARCH          (0x0500),
    CMD_NET_GET_SETUP       (0x0600),
    CMD_NET_SET_SETUP       (0x0610),
    CMD_NET_LIVE            (0x0700),
    CMD_NET_LIVE_CH         (0x0701),
    CMD_NET_AUDIO           (0x0800),
    CMD_NET_SITE_INFO       (0x1000),
    CMD_NET_OEM_INFO        (0x1001),
    CMD_NET_FIRMWARE        (0x1002),
    CMD_NET_HEALTH_CHECK    (0x2000),
    CMD_NET_LOG             (0x3000),
    CMD_NET_ALARMOUT        (0x4000),
    CMD_NET_PING            (0x5000),
    CMD_NET_PING_ON         (0x5001),
    CMD_NET_MAXSTOP         (0x6000),
    CMD_NET_AUDIO_OUT       (0x7000),
    CMD_NET_SETUPLOGIN      (0x7100),
    CMD_NET_SKEY_LOGIN      (0x7200),
    CMD_NET_REMOTE_UPGRADE  (0x7300),
    CMD_UNKNOWN_7400        (0x7400);

    private final short code;

    public short getCode () {
        return this.code;
    }

    public static CommandHigh valueOf (final short code) {
        for (CommandHigh val : values()) {
            if (val.getCode() == code) {
                return val;
            }
        }

        return null;
    }

    /**
     * The range asserts keep the narrowing cast from changing the value: every listed code fits in
     * 0..32767, so the short holds the same number, e.g. 0x7400 stays 29696.
     */
    private CommandHigh (final int code) {
        assert code >= 0;
        assert code <= 32767;
        this.code = (short) code;
    }
}
