// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.binary;

public class BufferUnderflowException extends Exception {
    private static final long serialVersionUID = 1L;

    public BufferUnderflowException(String message) {
        super(message);
    }
}
