package ru.evvetro.cms.decoder.interfaces;

import ru.evvetro.cms.core.data.frame.VideoFrame;

/**
 * Pairs a per-frame codec check with creating a fresh decoder.
 */
public interface DecoderFactory
{
	/**
	 * @return Boolean indicating whether the frame can be decoded
	 */
	public boolean canDecode(VideoFrame frame);

	/**
	 * @return New decoder
	 */
	public Decoder createDecoder();
}
