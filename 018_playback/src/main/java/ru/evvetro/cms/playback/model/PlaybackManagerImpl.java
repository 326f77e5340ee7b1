/*
 * Registers itself with the state control on construction. After that, forward and backward always
 * throw RecordAbsentException and both stop methods do nothing.
 */
package ru.evvetro.cms.playback.model;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackManager;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

/**
 * Менеджер плеера без каналов: пока контекст воспроизведения не занял его место, воспроизводить нечего.
 */
public class PlaybackManagerImpl implements PlaybackManager {

	/**
	 * Constructing the object is enough, since the state control holds the instance from then on.
	 */
	public PlaybackManagerImpl(PlaybackStateControl stateControl) {
		stateControl.setPlaybackManager(this);
	}

	@Override
	public long forward() throws RecordAbsentException {
		throw new RecordAbsentException();
	}

	@Override
	public long backward() throws RecordAbsentException {
		throw new RecordAbsentException();
	}

	@Override
	public void stop() {
	}

	@Override
	public void stop(PlaybackProvider currentProvider) {
	}
}
