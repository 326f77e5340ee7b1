/*
 * Socket whose two connect overloads always use a fixed 3000 ms timeout, ignoring any timeout
 * passed in; the host-and-port constructor connects at once through this path.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * <b>MDRSocket</b>
 *
 */
public class MdrSocket extends Socket
{

    /**
     * creating instance of MdrSocket
     */
    public MdrSocket(String host, int port) throws UnknownHostException, IOException
    {
        super(host, port);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        // The caller's timeout argument is discarded in favour of 3000 ms.
        super.connect(endpoint, 3000);
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        super.connect(endpoint, 3000);
    }

}
