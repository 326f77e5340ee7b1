package ru.evvetro.cms.playback.services;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.panel.PlaybackPanel;

/**
 * Interface to access and create views for playback plugin.
 */
public interface PlaybackFactory {
	
	/**
	 * Gets current instance of PlaybackStateControl interface bound with controller's id. 
	 * @param id controller id
	 * @return instance of PlaybackStateControl interface
	 */
	public PlaybackStateControl getPlaybackState(String id);	
	
	/**
	 * Gets current instance of PlaybackController bound with id.
	 * @param id controller id
	 * @return instance of PlaybackController
	 */
	public PlaybackController getPlaybackController(String id);
	
	/**
	 * Gets panel for playback plugin. Convenience to get playback panel from all components.
	 * @return instance of PlaybackPanel
	 */
	public PlaybackPanel getPlaybackPanel();
}
