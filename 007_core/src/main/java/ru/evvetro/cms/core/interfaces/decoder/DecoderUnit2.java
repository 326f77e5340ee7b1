package ru.evvetro.cms.core.interfaces.decoder;

/**
 * Interface extension for internal encoders/decoders usage
 */
public interface DecoderUnit2 {

	/**
	 * Does not extend DecoderUnit; every method takes no arguments and returns void.
	 */
	void setInputStream();
	void sendCurrentFrameToOutput();
	void pullToCurrent();
	void element();
	void setOutputParameters();

}
