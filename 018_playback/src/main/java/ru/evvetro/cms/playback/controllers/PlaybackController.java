/*
 * Wires the playback UI to one PlaybackStateControl that it creates and shares with
 * PlaybackManagerImpl and PlaybackContext, so changes made through any of them reach the same
 * listeners. Callers give it the split screen, then the channel-to-slot assignments, then the
 * control bar, whose Play and Backward buttons drive the shared state. It listens to that state
 * itself, but acts only on the list of available speeds, which it forwards to the control bar.
 */
package ru.evvetro.cms.playback.controllers;

import java.util.List;

import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;
import ru.evvetro.cms.playback.context.PlaybackContext;
import ru.evvetro.cms.playback.controllers.operations.Backward;
import ru.evvetro.cms.playback.controllers.operations.Play;
import ru.evvetro.cms.playback.model.PlaybackManagerImpl;
import ru.evvetro.cms.playback.view.components.PlayerControlBar;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;

/**
 *
 * Контроллер воспроизведения, связывает компоненты вперемешку с моделью
 * для работы с каналами
 *
 */
public class PlaybackController implements PlaybackStateListener {

	private final PlaybackManagerImpl playbackManager;
	private final PlaybackStateControl stateControl = new PlaybackStateControl();
	private final PlaybackContext playbackContext;
	private PlayerControlBar controlBar;
	private SplitScreen splitScreen;
	
	public PlaybackController() {		
		playbackManager = new PlaybackManagerImpl(stateControl);
		// Registering here is what lets speed lists from the shared state reach the control bar
		// through notifyAvaibleSpeeds.
		stateControl.addStateListener(this);
		playbackContext = new PlaybackContext(stateControl);
		}

	public void addChannelsToSlots(VideoView videoView, List<Channel> channels, List<Slot> slots) {
		playbackContext.setChannelsToSlots(channels, slots);
			try {
				// A missing record is only printed, and the assignment set just above stays in the
				// context.
				playbackContext.processChannels();
			} catch (RecordAbsentException e) {
				e.printStackTrace();
			}
	}

	public void addSplitScreen(VideoView slotLayout) {
		splitScreen = slotLayout;	
		playbackContext.setSplitScreen(slotLayout);

	}
	
	public void removeSplitScreen(VideoView videoView) {
		
		
	}
	
	public SplitScreen getSplitScreen() {
		return splitScreen;
	}

	public void setSlotLayout(SlotLayout layout) {
		// Playback is stopped and the context closed before the layout changes. addSplitScreen
		// must have been called first, because splitScreen starts as null.
		stateControl.stop();
		playbackContext.closeAll();
		splitScreen.setLayout(layout);
	}
	
	public void setControlBar(PlayerControlBar controlBar) {
		this.controlBar = controlBar;
		// The operations are not kept in fields. Each one registers a selection listener on its
		// button in its constructor, and that listener keeps it reachable.
		new Play(controlBar.getPlay(), stateControl);
		new Backward(controlBar.getBackward(), stateControl);
	}
		
	public PlaybackStateControl getPlaybackStateControl() {
		return stateControl;
	}

	@Override
	public void notifyTimeChanged(PlaybackStateControl playbackState) {
		
	}

	@Override
	public void notifyStateChanged(PlaybackStateControl playbackState,
			PlaybackStateControl.State newState) {
		
	}

	@Override
	public void notifyGo(PlaybackStateControl playbackState, long time,
			long nextTime) {
		
		
	}

	@Override
	public void notifySpeedChanged(PlaybackStateControl playbackState,
			double speed) {
		
		
	}

	@Override
	public void notifyAvaibleSpeeds(final List<Double> avaibleSpeeds) {
		// SWT widgets may be touched only on the UI thread, so the update is queued with
		// asyncExec. controlBar must be set before any speeds arrive.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				controlBar.notifyAvaibleSpeeds(avaibleSpeeds);
			}		
		});
	}
	
	/**
	 * Чистит контекст воспроизведения
	 */
	public void reset()
	{
		playbackContext.closeAll();
	}
}
