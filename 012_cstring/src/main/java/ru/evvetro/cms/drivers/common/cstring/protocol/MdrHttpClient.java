/*
 * Holds only two constants, port 80 and target "/", with no behaviour.
 */
package ru.evvetro.cms.drivers.common.cstring.protocol;

/**
 * MdrHttpClient
 */
public final class MdrHttpClient
{

    /**
     * constant values
     */
    public static final int     DEFAULT_PORT = 80;
    public static final String  HTTP_TARGET = "/";

}
