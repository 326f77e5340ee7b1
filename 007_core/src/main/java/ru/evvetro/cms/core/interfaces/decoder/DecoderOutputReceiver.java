/*
 * Callback for decoded output: receives the data buffer, its video size and the DecoderUnit that
 * produced it, and may be interrupted.
 */
package ru.evvetro.cms.core.interfaces.decoder;

import java.nio.ByteBuffer;

import ru.evvetro.cms.core.data.video.Size;

public interface DecoderOutputReceiver {
	void receiveData(ByteBuffer data, Size videoSize, DecoderUnit source) throws InterruptedException;
}
