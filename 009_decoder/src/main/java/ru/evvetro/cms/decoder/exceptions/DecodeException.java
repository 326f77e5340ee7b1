/*
 * Decoder failure whose message is the fixed name DECODER_ERROR unless built with an explicit
 * message.
 */
package ru.evvetro.cms.decoder.exceptions;

import ru.evvetro.cms.core.exceptions.CMSException;

public class DecodeException extends CMSException {

    private static final long serialVersionUID = 1L;
    private static final String name = "DECODER_ERROR";

    public DecodeException() {
        super(name);
    }

    public DecodeException(Throwable cause) {
        super(name, cause);
    }

    public DecodeException(String message) {
        super(message);
    }

}
