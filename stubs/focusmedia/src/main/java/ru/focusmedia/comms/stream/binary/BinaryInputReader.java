// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.stream.binary;

import java.io.IOException;
import java.io.InputStream;

import ru.focusmedia.comms.binary.Binary;

/** Reads exact runs of bytes from a stream, nothing ahead. */
public class BinaryInputReader {
    private final InputStream in;

    public BinaryInputReader(InputStream in) {
        this.in = in;
    }

    public Binary readBuf(int n) throws IOException, EndOfStreamException {
        byte[] b = new byte[n];
        for (int got = 0; got < n;) {
            int k = in.read(b, got, n - got);
            if (k < 0)
                throw new EndOfStreamException("end of stream after " + got + " of " + n + " bytes");
            got += k;
        }
        return new Binary(b);
    }
}
