/*
 * Unchecked exception with only a message; unlike MdrException it needs no throws clause.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public class MdrProtocolException
        extends RuntimeException
{
    public MdrProtocolException(
            final String message)
    {
        super(message);
    }
}
