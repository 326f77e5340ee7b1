/*
 * Factory that accepts every frame and gives each caller a new XuggleDecoder with its own native
 * state and picture pool.
 */
package ru.evvetro.cms.decoder.xuggle;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.interfaces.Decoder;
import ru.evvetro.cms.decoder.interfaces.DecoderFactory;

public class XuggleDecoderFactory implements DecoderFactory {

	@Override
	public boolean canDecode(final VideoFrame frame) {
		return true;
	}

	@Override
	public Decoder createDecoder() {
		return new XuggleDecoder();
	}

}
