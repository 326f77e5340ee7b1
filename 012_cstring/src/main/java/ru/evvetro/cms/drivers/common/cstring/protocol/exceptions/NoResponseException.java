/*
 * Checked RequestFailedException subtype; its message gets the parent's "request failed: " prefix,
 * with or without a cause.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public final class NoResponseException
        extends RequestFailedException
{
    public NoResponseException(
            final String msg)
    {
        super(msg);
    }

    public NoResponseException(
            final String msg,
            final Throwable e)
    {
        super(msg, e);
    }
}
