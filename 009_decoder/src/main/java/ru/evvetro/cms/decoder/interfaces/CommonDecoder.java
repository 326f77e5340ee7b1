/*
 * Contract for a decoder started with a PredecodeUnit that accepts VideoFrame input, keeps
 * registered VideoOutput targets, and exposes DecodedFrame results.
 */
package ru.evvetro.cms.decoder.interfaces;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.interfaces.PredecodeUnit;

public interface CommonDecoder
{
	public abstract void start(PredecodeUnit pdu);

	public void addVideoOutput(VideoOutput vo);

	public void removeVideoOutput(VideoOutput vo);

	/**
	 * Declares InterruptedException, so callers must handle or pass on an interrupt.
	 */
	public void decode(VideoFrame frame) throws InterruptedException;

	public void update();

	/**
	 * @return
	 * <p>Возвращает текущий кадр.</p>
	 */
	public DecodedFrame current();

	public DecodedFrame pollToCurrent();

	public DecodedFrame next();
}
