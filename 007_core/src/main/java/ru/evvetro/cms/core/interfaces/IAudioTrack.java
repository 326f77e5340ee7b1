/*
 * Sink for audio frames; put declares InterruptedException, so callers must handle interruption
 * while handing frames over.
 */
package ru.evvetro.cms.core.interfaces;

import ru.evvetro.cms.core.data.frame.AudioFrame;

public interface IAudioTrack {
	void put(AudioFrame frame) throws InterruptedException;
}
