/*
 * Checked base exception, extended by ClientStateException; it is built from a message, a cause or
 * both, each passed straight to Exception.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public class MdrException
        extends Exception
{
    public MdrException(
            final String msg)
    {
        super(msg);
    }

    public MdrException(
            final Throwable cause)
    {
        super(cause);
    }

    public MdrException(
            final String msg,
            final Throwable cause)
    {
        super(msg, cause);
    }
}
