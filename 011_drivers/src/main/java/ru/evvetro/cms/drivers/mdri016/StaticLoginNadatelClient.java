/*
 * Holds the login and password given at construction and supplies them to the parent's login and
 * playbackLogin, so callers of these two methods pass no credentials.
 */
package ru.evvetro.cms.drivers.mdri016;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.NadatelClient;

public class StaticLoginNadatelClient extends NadatelClient {

    private final String login;
    private final String password;

    public StaticLoginNadatelClient(String host, int port, String login, String password) {
        super(host, port);
        this.login = login;
        this.password = password;
    }

    public void login() throws DeviceException {
        login(login, password);
    }

    public void playbackLogin() throws DeviceException {
        playbackLogin(login, password);
    }

}
