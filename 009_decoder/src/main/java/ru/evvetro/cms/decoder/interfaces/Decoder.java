package ru.evvetro.cms.decoder.interfaces;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.exceptions.DecodeException;

public interface Decoder
{
	/**
	 * @return codec of this decoder
	 */
	public String getCodec();
	
	/**
	 * Fails with DecodeException or stops on interrupt; call release() when finished with the
	 * decoder.
	 */
	public DecodedFrame decode(VideoFrame frame) throws DecodeException, InterruptedException;

	/**
	 * <p>Освобождение ресурсов декодера</p>
	 */
	public void release();
}
