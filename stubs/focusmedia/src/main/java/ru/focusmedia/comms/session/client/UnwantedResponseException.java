// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session.client;

public class UnwantedResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnwantedResponseException(String message) {
        super(message);
    }
}
