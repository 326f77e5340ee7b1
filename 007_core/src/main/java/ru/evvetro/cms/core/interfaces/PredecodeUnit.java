package ru.evvetro.cms.core.interfaces;

import ru.evvetro.cms.core.data.frame.VideoFrame;

/**
 * stopReading defaults to a no-op, so implementations must override it to actually stop.
 */
public interface PredecodeUnit {
	
	public VideoFrame readVideoFrame();

	/** Stops reading frames from the channel */
	default void stopReading() {
	}
}
