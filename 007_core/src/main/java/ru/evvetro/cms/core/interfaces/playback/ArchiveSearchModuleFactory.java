/*
 * Abstract factory that keeps the PlaybackProvider given at construction and builds
 * ArchiveSearchModule instances under a name that each subclass supplies.
 */
package ru.evvetro.cms.core.interfaces.playback;

public abstract class ArchiveSearchModuleFactory {

	private PlaybackProvider playbackProvider;

	public ArchiveSearchModuleFactory(final PlaybackProvider playbackProvider) {
		this.playbackProvider = playbackProvider;
	}

	public PlaybackProvider getPlaybackProvider() {
		return playbackProvider;
	}

	public abstract String getName();

	public abstract ArchiveSearchModule createModule();
}
