/*
 * Packs the login body, the user id and then the password, each into a field of MAX_LEN.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.command.data;

import ru.focusmedia.comms.binary.BinaryPacker;

/** Login body: user id and password, 16 characters each, NUL-padded. */
public final class LoginInfo {

    public static final int MAX_LEN = 16;

    private final String userid;
    private final String userpasswd;

    public LoginInfo(String userid, String userpasswd) {
        this.userid = userid;
        this.userpasswd = userpasswd;
    }

    /**
     * Field order is the wire order: id first, then password.
     */
    public void packData(BinaryPacker p) {
        p.packCStringBuf(userid, MAX_LEN);
        p.packCStringBuf(userpasswd, MAX_LEN);
    }
}
