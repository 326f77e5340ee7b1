/*
 * Contract for a video decoder that reads from an input stream and pushes decoded buffers with
 * their size to a DecoderOutputReceiver via notifyReceivers; setters configure the codec, input
 * and output sizes and the receiver, and release ends its use.
 */
package ru.evvetro.cms.core.interfaces.decoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import ru.evvetro.cms.core.data.video.Size;

public interface DecoderUnit {

	Size getInputSize();
	Size getOutputSize();

	void setOutputSize(int w, int h);
	void setVideoDestSize(Size size);
	String getInputCodec();
	void setInputCodec( String codec);
	InputStream getInputStream();
	void setOutputReceiver(DecoderOutputReceiver outputReceiver);

	void setInputSize(int width, int height);

	/**
	 * Internal usage
	 */
	void notifyReceivers(ByteBuffer data, Size videoSize) throws InterruptedException;

	void release();

	/**
	 * Set rendering scheme (POT - power of two texture support in OpenGL)
	 */
	void setNonPOTOutputSupported(boolean nonPOT);
}
