/*
 * Lists the known low command codes, each formed by adding a small offset to the code of a
 * CommandHigh group, so the group's high byte reappears in the low code. The constructor
 * range-checks the int sum and narrows it to a short. valueOf(short) finds a constant by a linear
 * scan and returns null for codes with no constant. Only some CommandHigh groups have low codes
 * here, and since every sum is distinct, each code maps to at most one constant.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.impl;

public enum CommandLow {

    // Login
    CMD_NET_LOGIN_SUCCESS(CommandHigh.CMD_NET_LOGIN.getCode()+0x01),
    /**
     * Login results: CMD_NET_LOGIN_SUCCESS is 0x0100 + 0x01 = 0x0101, and the following constants
     * take 0x0102 to 0x0105.
     */
    CMD_NET_LOGIN_ERROR_ID(CommandHigh.CMD_NET_LOGIN.getCode()+0x02),
    CMD_NET_LOGIN_ERROR_PASS(CommandHigh.CMD_NET_LOGIN.getCode()+0x03),
    CMD_NET_LOGIN_ERROR_NET(CommandHigh.CMD_NET_LOGIN.getCode()+0x04),
    CMD_NET_LOGIN_SETUP_NET(CommandHigh.CMD_NET_LOGIN.getCode()+0x05),

    // Color
    CMD_COLOR_BRIGHTNESS(CommandHigh.CMD_NET_COLOR.getCode()+0x01),
    CMD_COLOR_CONTRAST(CommandHigh.CMD_NET_COLOR.getCode()+0x02),
    CMD_COLOR_SATURATION(CommandHigh.CMD_NET_COLOR.getCode()+0x03),

    // PTZ
    CMD_PTZ_LU(CommandHigh.CMD_NET_PTZ.getCode()+0x01),
    CMD_PTZ_UU(CommandHigh.CMD_NET_PTZ.getCode()+0x02),
    CMD_PTZ_RU(CommandHigh.CMD_NET_PTZ.getCode()+0x03),
    CMD_PTZ_LL(CommandHigh.CMD_NET_PTZ.getCode()+0x04),
    CMD_PTZ_RR(CommandHigh.CMD_NET_PTZ.getCode()+0x05),
    CMD_PTZ_LD(CommandHigh.CMD_NET_PTZ.getCode()+0x06),
    CMD_PTZ_DD(CommandHigh.CMD_NET_PTZ.getCode()+0x07),
    CMD_PTZ_RD(CommandHigh.CMD_NET_PTZ.getCode()+0x08),
    CMD_PTZ_ZOOMIN(CommandHigh.CMD_NET_PTZ.getCode()+0x09),
    /**
     * Offsets are hex, so ZOOMOUT is 0x0400 + 0x10 = 0x0410, not 0x040A; 0x040A to 0x040F stay
     * unused, and the group runs on to 0x0417 for STOP.
     */
    CMD_PTZ_ZOOMOUT(CommandHigh.CMD_NET_PTZ.getCode()+0x10),
    CMD_PTZ_FOCUSNEAR(CommandHigh.CMD_NET_PTZ.getCode()+0x11),
    CMD_PTZ_FOCUSFAR(CommandHigh.CMD_NET_PTZ.getCode()+0x12),
    CMD_PTZ_IRISCLOSE(CommandHigh.CMD_NET_PTZ.getCode()+0x13),
    CMD_PTZ_IRISOPEN(CommandHigh.CMD_NET_PTZ.getCode()+0x14),
    CMD_PTZ_GOTOPRESET(CommandHigh.CMD_NET_PTZ.getCode()+0x15),
    CMD_PTZ_PRESET_SET(CommandHigh.CMD_NET_PTZ.getCode()+0x16),
    CMD_PTZ_STOP(CommandHigh.CMD_NET_PTZ.getCode()+0x17),

    // Search
    CMD_SEARCH_PLAY(CommandHigh.CMD_NET_SEARCH.getCode()+0x01),
    CMD_SEARCH_STOP(CommandHigh.CMD_NET_SEARCH.getCode()+0x02),
    CMD_SEARCH_FF(CommandHigh.CMD_NET_SEARCH.getCode()+0x03),
    CMD_SEARCH_FB(CommandHigh.CMD_NET_SEARCH.getCode()+0x04),
    CMD_SEARCH_B1(CommandHigh.CMD_NET_SEARCH.getCode()+0x05),
    CMD_SEARCH_P1(CommandHigh.CMD_NET_SEARCH.getCode()+0x06),
    CMD_SEARCH_FIRST(CommandHigh.CMD_NET_SEARCH.getCode()+0x07),
    CMD_SEARCH_END(CommandHigh.CMD_NET_SEARCH.getCode()+0x08),
    CMD_SEARCH_RECDAY(CommandHigh.CMD_NET_SEARCH.getCode()+0x09),
    /**
     * Same hex jump as in PTZ: RECTIME is 0x0510 and EVENTLIST 0x0511, with 0x050A to 0x050F
     * unused.
     */
    CMD_SEARCH_RECTIME(CommandHigh.CMD_NET_SEARCH.getCode()+0x10),
    CMD_SEARCH_EVENTLIST(CommandHigh.CMD_NET_SEARCH.getCode()+0x11),
    /**
     * This constant and the next two jump to offsets 0x20 to 0x22, giving 0x0520 to 0x0522.
     */
    CMD_ERASE_DISPLAY(CommandHigh.CMD_NET_SEARCH.getCode()+0x20),
    CMD_SEARCH_ARCHIVE(CommandHigh.CMD_NET_SEARCH.getCode()+0x21),
    CMD_SEARCH_EVENT(CommandHigh.CMD_NET_SEARCH.getCode()+0x22),

    // Audio
    CMD_NET_AUDIO_CH1(CommandHigh.CMD_NET_AUDIO.getCode()+0x01),
    CMD_NET_AUDIO_CH2(CommandHigh.CMD_NET_AUDIO.getCode()+0x02),
    CMD_NET_AUDIO_CH3(CommandHigh.CMD_NET_AUDIO.getCode()+0x03),
    CMD_NET_AUDIO_CH4(CommandHigh.CMD_NET_AUDIO.getCode()+0x04),
    CMD_NET_AUDIO_CH5(CommandHigh.CMD_NET_AUDIO.getCode()+0x05),
    CMD_NET_AUDIO_CH6(CommandHigh.CMD_NET_AUDIO.getCode()+0x06),
    CMD_NET_AUDIO_CH7(CommandHigh.CMD_NET_AUDIO.getCode()+0x07),
    CMD_NET_AUDIO_CH8(CommandHigh.CMD_NET_AUDIO.getCode()+0x08),
    CMD_NET_AUDIO_CH9(CommandHigh.CMD_NET_AUDIO.getCode()+0x09),
    /**
     * Channel offsets from 10 on use hex digits A to F, so CH10 is 0x080A and CH16 is 0x0810; NONE
     * follows at 0x0811.
     */
    CMD_NET_AUDIO_CH10(CommandHigh.CMD_NET_AUDIO.getCode()+0x0A),
    CMD_NET_AUDIO_CH11(CommandHigh.CMD_NET_AUDIO.getCode()+0x0B),
    CMD_NET_AUDIO_CH12(CommandHigh.CMD_NET_AUDIO.getCode()+0x0C),
    CMD_NET_AUDIO_CH13(CommandHigh.CMD_NET_AUDIO.getCode()+0x0D),
    CMD_NET_AUDIO_CH14(CommandHigh.CMD_NET_AUDIO.getCode()+0x0E),
    CMD_NET_AUDIO_CH15(CommandHigh.CMD_NET_AUDIO.getCode()+0x0F),
    CMD_NET_AUDIO_CH16(CommandHigh.CMD_NET_AUDIO.getCode()+0x10),
    CMD_NET_AUDIO_NONE(CommandHigh.CMD_NET_AUDIO.getCode()+0x11),

    // Health
    CMD_NET_HEALTH_ALL(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x01),
    /**
     * Health-check codes run from 0x2001 to 0x2008, ending with NONE.
     */
    CMD_NET_HEALTH_CAM(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x02),
    CMD_NET_HEALTH_DISK(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x03),
    CMD_NET_HEALTH_RECORD(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x04),
    CMD_NET_HEALTH_MOTION(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x05),
    CMD_NET_HEALTH_AI(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x06),
    CMD_NET_HEALTH_AO(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x07),
    CMD_NET_HEALTH_NONE(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x08),
    /**
     * Event constants share the health-check group and continue its offsets at 0x2009 to 0x200B.
     */
    CMD_NET_EVENT_INFO(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x09),
    CMD_NET_EVENT_ON(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x0A),
    CMD_NET_EVENT_OFF(CommandHigh.CMD_NET_HEALTH_CHECK.getCode()+0x0B),

    // Audio-Out
    CMD_NET_AUDIO_OUT_ON(CommandHigh.CMD_NET_AUDIO_OUT.getCode()+0x01),
    /**
     * Audio-out group: 0x7000 plus offsets 0x01 to 0x05 gives 0x7001 to 0x7005.
     */
    CMD_NET_AUDIO_OUT_OFF(CommandHigh.CMD_NET_AUDIO_OUT.getCode()+0x02),
    CMD_NET_AUDIO_OUT_DATA(CommandHigh.CMD_NET_AUDIO_OUT.getCode()+0x03),
    CMD_NET_AUDIO_OUT_OK(CommandHigh.CMD_NET_AUDIO_OUT.getCode()+0x04),
    CMD_NET_AUDIO_OUT_ERR(CommandHigh.CMD_NET_AUDIO_OUT.getCode()+0x05),

    // Setup Login
    CMD_NET_SETUPLOGIN_OK(CommandHigh.CMD_NET_SETUPLOGIN.getCode()+0x01),
    CMD_NET_SETUPLOGIN_FAIL(CommandHigh.CMD_NET_SETUPLOGIN.getCode()+0x02),

    // Skey Login
    CMD_NET_SKEY_LOGIN_SUCCESS(CommandHigh.CMD_NET_SKEY_LOGIN.getCode()+0x01),
    CMD_NET_SKEY_LOGIN_ERROR_ID(CommandHigh.CMD_NET_SKEY_LOGIN.getCode()+0x02),
    CMD_NET_SKEY_LOGIN_ERROR_PASS(CommandHigh.CMD_NET_SKEY_LOGIN.getCode()+0x03),
    CMD_NET_SKEY_LOGIN_ERROR_NET(CommandHigh.CMD_NET_SKEY_LOGIN.getCode()+0x04),
    /**
     * Skips offsets 0x05 to 0x09, giving 0x720A.
     */
    CMD_NET_SKEY_LOGIN_ERROR_KEY(CommandHigh.CMD_NET_SKEY_LOGIN.getCode()+0x0A),

    // Remote upgrade
    CMD_NET_REMOTE_UPGRADE_CONFIG(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x01),
    CMD_NET_REMOTE_UPGRADE_DATA(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x02),
    CMD_NET_REMOTE_UPGRADE_END(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x03),
    CMD_NET_REMOTE_UPGRADE_OK(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x04),
    /**
     * Seven numbered error codes, 0x7305 to 0x730B, follow the first four upgrade codes.
     */
    CMD_NET_REMOTE_UPGRADE_ERROR1(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x05),
    CMD_NET_REMOTE_UPGRADE_ERROR2(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x06),
    CMD_NET_REMOTE_UPGRADE_ERROR3(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x07),
    CMD_NET_REMOTE_UPGRADE_ERROR4(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x08),
    CMD_NET_REMOTE_UPGRADE_ERROR5(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x09),
    CMD_NET_REMOTE_UPGRADE_ERROR6(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x0A),
    CMD_NET_REMOTE_UPGRADE_ERROR7(CommandHigh.CMD_NET_REMOTE_UPGRADE.getCode()+0x0B);

    private final short code;

    public short getCode () {
        return this.code;
    }

    /**
     * Returns the first constant whose code equals the argument; because the codes are distinct,
     * order does not matter, and an unlisted code such as 0x0106 yields null.
     */
    public static CommandLow valueOf (final short code) {
        for (CommandLow val: values()) {
            if (val.getCode() == code) {
                return val;
            }
        }

        return null;
    }

    /**
     * Receives the int sum from the constant list; when assertions are enabled they confirm it
     * fits 0..32767 before the cast, and the largest sum here, 0x730B, does.
     */
    private CommandLow (final int code) {
        assert code >= 0;
        assert code <= 32767;
        this.code = (short)code;
    }
}
