/*
 * Checked RequestFailedException subtype; StreamClient throws it for unknown stream types and
 * data, and the parent adds the prefix.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public final class UnexpectedResponseException
        extends RequestFailedException
{
    public UnexpectedResponseException(
            final String msg)
    {
        super(msg);
    }

    public UnexpectedResponseException(
            final String msg,
            final Throwable e)
    {
        super(msg, e);
    }
}
