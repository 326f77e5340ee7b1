package ru.evvetro.cms.core.exceptions;

/**
 * Выbрасывается если не удалось прочитать предустановленное и известное чтение в канале
 */
public class ChannelReadException extends DeviceException {
    /**
     * Catching DeviceException also catches this and ChannelClosedException.
     */
    public ChannelReadException(Throwable e) {
        super(e);
    }

    public ChannelReadException(String s) {
        super(s);
    }
}
