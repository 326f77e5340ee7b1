/*
 * Creates LiveTitle composites bound to one controller and, on dispose, disposes the most recently
 * created title.
 */
package ru.evvetro.cms.playback.title;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.ui.factories.CompositeFactory;

/**
 * Creates Composite for LiveTitle.
 *
 */
public class LiveTitleFactory implements CompositeFactory {
	
	private final PlaybackController playbackController;
	private LiveTitle liveTitle;
	
	public LiveTitleFactory(PlaybackController playbackController) {
		super();
		this.playbackController = playbackController;
	}


	@Override
	public Composite create(Composite parent) {
		// Each call replaces the stored reference, so dispose reaches only the last title created.
		this.liveTitle = new LiveTitle(parent, playbackController);
		return liveTitle;
	}


	@Override
	public void dispose() {
		// Null until create has been called at least once.
		if (liveTitle != null) 
			liveTitle.dispose();		
	}
}
