/*
 * Checked exception whose message is always "request failed: " followed by the given text; a null
 * msg gives "request failed: null".
 */
package ru.evvetro.cms.drivers.common.cstring.protocol.exceptions;

public class RequestFailedException
        extends Exception
{
    public RequestFailedException(
            final String msg)
    {
        super("request failed: " + msg);
    }

    public RequestFailedException(
            final String msg,
            final Throwable e)
    {
        super("request failed: " + msg, e);
    }
}
