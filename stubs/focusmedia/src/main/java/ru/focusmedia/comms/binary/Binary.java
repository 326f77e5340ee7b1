// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binary;

/** An immutable run of bytes. */
public class Binary {
    final byte[] data;

    public Binary() {
        this(new byte[0]);
    }

    public Binary(byte[] data) {
        this.data = data;
    }

    public int length() {
        return data.length;
    }

    public byte[] toByteArray() {
        return data.clone();
    }
}
