// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.connection.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import ru.focusmedia.comms.connection.Connection;

/** A connection over a TCP socket (which may still be connected after construction). */
public class SocketConnection extends Connection {
    private final Socket socket;

    public SocketConnection(Socket socket) {
        this.socket = socket;
    }

    public SocketConnection(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    public Socket getSocket() {
        return socket;
    }

    public void setReceiveTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
