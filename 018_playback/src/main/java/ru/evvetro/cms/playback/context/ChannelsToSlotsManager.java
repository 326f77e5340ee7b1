/*
 * Keeps one controller per playback channel and routes slots to them. addChannelsToSlots pairs
 * channels with slots by index, detaches each slot from its previous controller, and attaches it
 * to its channel's controller, creating that controller on first use. As a state listener, it
 * forwards each time tick to every controller and resets them on any state change. PlaybackContext
 * walks the same controller list to start, stop or drop decoders.
 */
package ru.evvetro.cms.playback.context;

import java.util.List;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;
import ru.evvetro.cms.core.util.ImmutableArrayList;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.ChannelsToSlotsController;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;

/**
 * Класс управляет контроллерам чаннелов-слотов
 * 
 * Добавляет каналы, удаляет слоты.
 */
public class ChannelsToSlotsManager implements PlaybackStateListener {

	/**
	 * Holds one entry per distinct channel, matched with equals. A controller left with no slots
	 * stays here until PlaybackContext.processChannels removes it.
	 */
	private final ImmutableArrayList<ChannelsToSlotsController> controllers;
	private SplitScreen splitScreen;

	private final PlaybackStateControl stateControl;

	private final PlaybackContext context;

	/**
	 * Конструктор
	 * 
	 * @param context
	 *            контекст плейбака
	 */
	public ChannelsToSlotsManager(PlaybackStateControl stateControl,
			PlaybackContext context) {
		controllers = new ImmutableArrayList<>(10);
		this.stateControl = stateControl;
		this.context = context;
	}

	/**
	 * Добавляет канал к слоту
	 */
	public void addChannelsToSlots(List<? extends Channel> channels,
			List<Slot> slots, SplitScreen splitScreen) {
		// The loop runs over slots, so channels must hold at least as many entries as slots, and
		// each must be a PlaybackChannel. Extra channels are ignored.
		for (int i = 0; i < slots.size(); i++) {
			PlaybackChannel channel = (PlaybackChannel) channels.get(i);
			Slot slot = slots.get(i);

			// уберем текущий слот
			removeSlot(slot);

			// Detaching the slot first keeps each slot in at most one controller, so the lookup by
			// slot finds a single owner. A channel already shown elsewhere reuses its controller,
			// which then feeds both slots.
			ChannelsToSlotsController controller = getController(channel);
			if (controller == null) {
				// The new controller has no decoder yet; processChannels later starts the provider
				// and the decoder for it.
				controller = new ChannelsToSlotsController(
						getDeviceName(channel), channel, splitScreen, context,
						stateControl);
				controllers.add(controller);
			}
			controller.addSlot(slot);
		}
	}

	/**
	 * Удаляет слот
	 */
	public void removeSlot(Slot slot) {
		// Does nothing when no controller holds the slot. A controller emptied here is not removed
		// from the list.
		ChannelsToSlotsController controller = getController(slot);
		if (controller != null)
			controller.removeSlot(slot);
	}

	private String getDeviceName(Channel channel) {
		String deviceName = Activator.getPlaybackProviderRegistry()
				.getDeviceName(channel.getDevice());
		return deviceName;
	}

	/**
	 * Linear scan that returns the first controller whose channel equals the given one, or null.
	 */
	private ChannelsToSlotsController getController(Channel channel) {
		List<ChannelsToSlotsController> ctrls = controllers.get();
		for (int i = 0; i < ctrls.size(); i++) {
			ChannelsToSlotsController controller = ctrls.get(i);
			if (controller.getChannel().equals(channel))
				return controller;
		}

		return null;
	}

	private ChannelsToSlotsController getController(Slot slot) {
		List<ChannelsToSlotsController> ctrls = controllers.get();
		for (int i = 0; i < ctrls.size(); i++) {
			ChannelsToSlotsController controller = ctrls.get(i);
			if (controller.hasSlot(slot))
				return controller;
		}

		return null;
	}

	public void setSplitScreen(VideoView videoView) {
		this.splitScreen = videoView;
	}

	public boolean isEmpty() {
		return controllers.isEmpty();
	}

	/**
	 * @return the controllers
	 */
	public List<ChannelsToSlotsController> getControllers() {
		return controllers.get();
	}

	/**
	 * Обновляет время на слотах
	 * 
	 * @param playbackState
	 *            состояние
	 */
	@Override
	public void notifyTimeChanged(PlaybackStateControl playbackState) {
		// Each controller gets the state's current time, but it polls its decoder against the
		// state's next time.
		List<ChannelsToSlotsController> ctrls = controllers.get();
		for (int i = 0; i < ctrls.size(); i++) {
			ChannelsToSlotsController controller = ctrls.get(i);
			controller.timeEvent(playbackState.getTime());
		}
	}

	@Override
	public void notifyStateChanged(PlaybackStateControl playbackState,
			PlaybackStateControl.State newState) {
		// Every controller goes back to the not-empty (waiting) state whatever newState is, until
		// a newly decoded frame switches it to video.
		List<ChannelsToSlotsController> ctrls = controllers.get();
		for (int i = 0; i < ctrls.size(); i++) {
			ChannelsToSlotsController controller = ctrls.get(i);
			controller.setNonEmptyState();
		}
	}

	@Override
	public void notifyGo(PlaybackStateControl playbackState, long time,
			long nextTime) {
		// do nothing

	}

	@Override
	public void notifySpeedChanged(PlaybackStateControl playbackState,
			double speed) {
		// do nothing

	}

	@Override
	public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds) {
		// do nothing

	}

	/**
	 * Called by forward and backward before playback restarts, so slots wait until frames arrive.
	 */
	public void setSlotsWaitVideoState() {
		List<ChannelsToSlotsController> ctrls = controllers.get();
		for (int i = 0; i < ctrls.size(); i++) {
			ChannelsToSlotsController controller = ctrls.get(i);
			controller.setSlotsWaitVideoState();
		}
	}
}
