/*
 * Reacts to workbench part events for one view, matched by the id given to the constructor; events
 * for every other part are ignored. When that view is activated, the shared playback panel from
 * the playback factory is shown. When the view is hidden, the playback controller is reset, the
 * playback state is stopped and the panel is hidden again. The remaining callbacks do nothing.
 */
package ru.evvetro.cms.playback.view;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.playback.view.layout.LayoutsRegister;
import ru.evvetro.cms.ui.layoutpanel.SelectableItemsPanel;

public class PartListener implements IPartListener2{
	
	private final String viewId;
	private final VideoView videoView;
	private final PlaybackController playbackController;
	private final LayoutsRegister layoutsRegister;
	private SelectableItemsPanel cPanel;
	private final PlaybackStateControl state;
	
	public PartListener(String viewId, VideoView videoView, PlaybackController playbackController, PlaybackStateControl state) {
		this.viewId = viewId;
		this.videoView=videoView;
		this.playbackController = playbackController;
		this.state = state;
		layoutsRegister = new LayoutsRegister();
		
	}
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// The part service reports events for every part in the window, so the id check limits the
		// work to the one view this listener was built for.
		if(partRef.getId().equals(viewId)){
			Activator.getPlaybackFactory().getPlaybackPanel().setVisible(true);
		}
	}
	
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}
	
	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		if(partRef.getId().equals(viewId)){
			// Hiding the view ends playback instead of pausing it: the controller is reset and the
			// state stopped before the panel disappears.
			playbackController.reset();
			state.stop();
			Activator.getPlaybackFactory().getPlaybackPanel().setVisible(false);
		}
	}
	
	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		if(partRef.getId().equals(viewId)){
		}
	}
	
	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
}
