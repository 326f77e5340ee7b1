// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.connection.dumper;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import ru.focusmedia.comms.connection.Connection;

/** Passes a connection through and prints every byte read (&lt;&lt;) and written (&gt;&gt;) in hex to System.err. */
public class ConnectionDumper extends Connection {
    private final Connection target;
    private final PrintStream log = System.err;

    public ConnectionDumper(Connection target) {
        this.target = target;
    }

    private void dump(String dir, byte[] b, int off, int len) {
        StringBuilder s = new StringBuilder(dir);
        for (int i = 0; i < len; i++)
            s.append(String.format(" %02x", b[off + i]));
        log.println(s);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FilterInputStream(target.getInputStream()) {
            @Override
            public int read() throws IOException {
                int c = super.read();
                if (c >= 0)
                    dump("<<", new byte[] { (byte) c }, 0, 1);
                return c;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0)
                    dump("<<", b, off, n);
                return n;
            }
        };
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(target.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                dump(">>", b, off, len);
                out.write(b, off, len);
            }
        };
    }

    @Override
    public void close() throws IOException {
        target.close();
    }
}
