/*
 * A request failure carrying only the message of an error reply.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public final class ErrorResponseException
        extends RequestFailedException
{
    public ErrorResponseException(
            final String msg)
    {
        super(msg);
    }
}
