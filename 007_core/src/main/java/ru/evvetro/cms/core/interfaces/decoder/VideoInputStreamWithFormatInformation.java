package ru.evvetro.cms.core.interfaces.decoder;

/**
 * formatFieldLength is a byte, so any new value must stay at or below 127.
 */
public interface VideoInputStreamWithFormatInformation {

	/** bytes count which need to read to determine file format */
	public static final byte formatFieldLength = 8;

	public String getFormatName();

	boolean isClosed();
}
