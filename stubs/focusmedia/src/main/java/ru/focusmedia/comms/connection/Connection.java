// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A two-way byte stream that sessions read and write. */
public abstract class Connection {
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close() throws IOException;
}
