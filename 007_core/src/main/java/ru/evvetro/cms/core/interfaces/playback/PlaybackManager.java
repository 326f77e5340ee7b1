/*
 * Controls playback: it steps forward or backward and stops, either overall or for one provider.
 */
package ru.evvetro.cms.core.interfaces.playback;

import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public interface PlaybackManager {
	
	long forward() throws RecordAbsentException;
	
	long backward() throws RecordAbsentException;

	void stop();
	
	void stop(PlaybackProvider currentProvider);
}
