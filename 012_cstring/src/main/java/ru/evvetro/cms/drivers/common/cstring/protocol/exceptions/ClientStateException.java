/*
 * Checked MdrException subtype that carries only a message.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public final class ClientStateException
        extends MdrException
{
    public ClientStateException(
            final String msg)
    {
        super(msg);
    }
}
