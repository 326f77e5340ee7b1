package ru.evvetro.cms.core.exceptions;

/**
 * Исключение возникает при попытке чтения
 * По каким то причинам из канал закрыт.
 * Является потомком ChannelReadException, так что обрабатывается так же
 */
public class ChannelClosedException extends ChannelReadException {
    /**
     * Like ChannelReadException, either wraps a cause or carries a message.
     */
    public ChannelClosedException(Throwable e) {
        super(e);
    }

    public ChannelClosedException(String s) {
        super(s);
    }
}
