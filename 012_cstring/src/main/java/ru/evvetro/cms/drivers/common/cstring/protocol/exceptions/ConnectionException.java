/*
 * A protocol connection failure, always wrapping a cause, with or without a message of its own.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public final class ConnectionException
        extends MdrException
{
    public ConnectionException(
            final Throwable cause)
    {
        super(cause);
    }

    public ConnectionException(
            final String msg,
            final Throwable cause)
    {
        super(msg, cause);
    }
}
