// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.unitstream;

public class InvalidUnitReceivedException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidUnitReceivedException(String message) {
        super(message);
    }

    public InvalidUnitReceivedException(String message, Throwable cause) {
        super(message, cause);
    }
}
