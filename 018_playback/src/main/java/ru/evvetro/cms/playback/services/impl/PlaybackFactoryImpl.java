/*
 * Keeps one PlaybackController per id, created on first request, and one PlaybackPanel shared by
 * all callers. getPlaybackState goes through getPlaybackController, so asking for the state of an
 * unknown id creates its controller. Controller access is synchronized on the factory. The panel
 * is built lazily on the active workbench window's shell.
 */
package ru.evvetro.cms.playback.services.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.PlatformUI;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.panel.PlaybackPanel;
import ru.evvetro.cms.playback.services.PlaybackFactory;

/**
 * Implementation of PlaybackFactory interface
 */
public class PlaybackFactoryImpl implements PlaybackFactory {

	/**
	 * Entries are never removed, so each controller lives as long as the factory.
	 */
	private Map<String, PlaybackController> playbackControllers = 
			new HashMap<String, PlaybackController>(10);
	
	private PlaybackPanel playbackPanel = null;
	
	@Override
	public synchronized PlaybackStateControl getPlaybackState(String id) {
		PlaybackController controller = getPlaybackController(id);
		return controller.getPlaybackStateControl();		
	}

	@Override
	public synchronized PlaybackController getPlaybackController(String id) {
		PlaybackController playbackController = playbackControllers.get(id);
		if (playbackController == null) {
			playbackController = new PlaybackController();
			playbackControllers.put(id, playbackController);
		}		
		return playbackController;
	}

	@Override
	public PlaybackPanel getPlaybackPanel() {
		// Not synchronized, unlike the controller methods; the first call needs an active
		// workbench window to supply the shell.
		if (playbackPanel == null) {
			playbackPanel = new PlaybackPanel(PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getShell());
		}
		return playbackPanel;
	}
}
