/*
 * Builds the login request. After the shared header and session id, the body is the login and then
 * the password, each handed to the stream with a width of 20.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.requests;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelOutputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.encriptors.Encryption;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelRequestType;

public class LoginRequest extends NadatelRequest {

    private final String login;
    private final String password;

    public LoginRequest(String login, String password, int sessionId, Encryption encryption) {
        super(NadatelRequestType.LoginReq, 56, 12, sessionId, encryption);
        this.login = login;
        this.password = password;
    }

    @Override
    protected void write(NadatelOutputStream os) throws IOException {
        // This order is the wire order. No length check is made here, so fitting each value into
        // 20 is left to NadatelOutputStream.
        os.write(login, 20);
        os.write(password, 20);
    }

}
