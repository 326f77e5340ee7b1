/*
 * Binds the shared playback state to the channel-to-slot controllers and to the provider manager.
 * processChannels reconciles controllers with providers: it drops channels that lost all slots,
 * adds new ones, then stops every decoder. If the state was FORWARD or BACKWARD, it restarts the
 * providers from the current time and reattaches decoders for those that started. forward and
 * backward do only the restart, while stop and closeAll shut playback down.
 */
package ru.evvetro.cms.playback.context;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackManager;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.playback.controllers.ChannelsToSlotsController;
import ru.evvetro.cms.playback.model.PlaybackProvidersManager;
import ru.evvetro.cms.playback.view.components.VideoView;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;

public class PlaybackContext implements PlaybackManager {

	private final Logger logger = LoggerFactory
			.getLogger(PlaybackContext.class);
	private final ChannelsToSlotsManager channelsToSlotsManager;

	private SplitScreen splitScreen;

	private PlaybackStateControl playbackState;
	private PlaybackProvidersManager playbackProvidersManager;

	/**
	 * Конструктор
	 * 
	 * @param playbackState
	 *            общий менеджер плейбака
	 */
	public PlaybackContext(PlaybackStateControl playbackState) {
		// The manager hands this context to each controller it creates, so closing a controller's
		// last slot calls back into processChannels.
		channelsToSlotsManager = new ChannelsToSlotsManager(playbackState, this);
		playbackProvidersManager = new PlaybackProvidersManager(playbackState,
				this);

		this.playbackState = playbackState;
		// From here on, the state's time and state changes reach the manager, which drives each
		// controller's timeEvent.
		this.playbackState.setPlaybackManager(this);
		this.playbackState.addStateListener(channelsToSlotsManager);
	}

	/**
	 * Устанавливает соотвестствие каналов-слотов
	 * 
	 * @param channels
	 *            список каналов
	 * @param slots
	 *            список слотов
	 */
	public void setChannelsToSlots(List<Channel> channels, List<Slot> slots) {
		// Uses the split screen from setSplitScreen, which must be called first because each new
		// controller dereferences it in its constructor.
		channelsToSlotsManager.addChannelsToSlots(channels, slots,
				splitScreen);
	}

	/**
	 * Синхронизует контекст с состоянием плеера. Реально проигрывает записи
	 * 
	 * @exception RecordAbsentException
	 *                если записи нет
	 */
	public void processChannels() throws RecordAbsentException {
		// Read before anything changes, so the restart below follows the mode in force when the
		// call began.
		boolean isPlayed = playbackState.getState() == PlaybackStateControl.State.FORWARD
				|| playbackState.getState() == PlaybackStateControl.State.BACKWARD;

		// Keeps the state from stepping while controllers and decoders change. The finally block
		// clears this even when RecordAbsentException is thrown.
		playbackState.setBlockNextStep(true);
		try {
			Iterator<ChannelsToSlotsController> iter = channelsToSlotsManager
					.getControllers().iterator();

			while (iter.hasNext()) {
				ChannelsToSlotsController unit = iter.next();

				// если никто не ссылается на канал, удаляем его
				if (unit.isEmpty()) {
					if (logger.isTraceEnabled())
						logger.trace("remove channel {} {}", unit.getChannel()
								.getId(), unit.getChannelOwner());

					// The provider is stopped and the controller removed from the list before its
					// decoder thread and channel are released.
					playbackProvidersManager.stop(unit.getChannelOwner());

					iter.remove();
					unit.removeFromDecoder();
					unit.getChannel().remove();
					continue;
				}

				// если еще не открывали трек, открываем
				if (unit.getDecoder() == null) {
					if (logger.isTraceEnabled())
						logger.trace("add channel {} {}", unit.getChannel()
								.getId(), unit.getChannelOwner());

					// A controller without a decoder gets its provider stopped and added again,
					// then its channel is marked added.
					playbackProvidersManager.stop(unit.getChannelOwner());
					playbackProvidersManager.add(unit.getChannelOwner());
					unit.getChannel().add();
				}
			}

			playbackProvidersManager.removeUnused();
			playbackProvidersManager.checkSpeeds();

			// Every decoder is stopped here, including those of controllers just added. Decoders
			// come back only through addToDecoder below while playing, so after a call in a
			// stopped state the next call treats every remaining controller as new.
			Iterator iterator = channelsToSlotsManager.getControllers()
					.iterator();
			while (iterator.hasNext()) {
				ChannelsToSlotsController unit = (ChannelsToSlotsController) iterator
						.next();
				unit.removeFromDecoder();
			}

			if (isPlayed
					&& !channelsToSlotsManager.getControllers().isEmpty()) {
				// A returned time of 0 means the providers found no record at the current time.
				// The state is then stopped and the caller gets RecordAbsentException.
				long time = 0;
				if (playbackState.getState() == PlaybackStateControl.State.FORWARD) {
					time = playbackProvidersManager.forward(playbackState
							.getTime());
				} else {
					time = playbackProvidersManager.backward(playbackState
							.getTime());
				}
				if (time == 0) {
					playbackState.stop();
					throw new RecordAbsentException();
				}

				for (ChannelsToSlotsController unit : channelsToSlotsManager
						.getControllers()) {
					// Only controllers whose provider actually started get a decoder.
					if (playbackProvidersManager.isStarted(unit
							.getChannelOwner()))
						unit.addToDecoder();
				}
			}
		} finally {
			playbackState.setBlockNextStep(false);
		}

	}

	public void setSplitScreen(VideoView videoView) {
		this.splitScreen = videoView;
	}

	/**
	 * Запускает воспроизведение в прямом направлении
	 * 
	 * @return текущая таймлиния
	 * @exception RecordAbsentException
	 *                если записи нет
	 */
	public long forward() throws RecordAbsentException {
		// Unlike processChannels, this keeps existing decoders: addToDecoder skips controllers
		// that already have one.
		channelsToSlotsManager.setSlotsWaitVideoState();
		long time = playbackProvidersManager.forward(playbackState.getTime());

		// Unlike processChannels, the state is not stopped here when no record is found.
		if (time == 0)
			throw new RecordAbsentException();

		for (ChannelsToSlotsController unit : channelsToSlotsManager
				.getControllers()) {
			if (playbackProvidersManager.isStarted(unit.getChannelOwner()))
				unit.addToDecoder();
		}

		return time;
	}

	/**
	 * Запускает воспроизведение в обратную сторону
	 * 
	 * @return текущая таймлиния
	 * @exception RecordAbsentException
	 *                если записи нет
	 */
	public long backward() throws RecordAbsentException {
		channelsToSlotsManager.setSlotsWaitVideoState();
		long time = playbackProvidersManager.backward(playbackState.getTime());

		if (time == 0)
			throw new RecordAbsentException();

		for (ChannelsToSlotsController unit : channelsToSlotsManager
				.getControllers()) {
			if (playbackProvidersManager.isStarted(unit.getChannelOwner()))
				unit.addToDecoder();
		}

		return time;
	}

	public void stop() {
		// Stops the providers as a whole, then each controller's owner and decoder. Controllers
		// and their slots stay attached.
		playbackProvidersManager.stop();

		for (ChannelsToSlotsController unit : channelsToSlotsManager
				.getControllers()) {
			playbackProvidersManager.stop(unit.getChannelOwner());
			unit.removeFromDecoder();
		}

	}

	@Override
	public void stop(PlaybackProvider source) {
		for (ChannelsToSlotsController unit : channelsToSlotsManager
				.getControllers()) {
			// Compares by identity: only controllers whose channel device is this very provider
			// lose their decoder. The provider itself is not stopped here.
			if (unit.getChannel().getDevice() == source)
				unit.removeFromDecoder();
		}
	}

	public void closeAll() {
		// Detaching every slot empties all controllers, so processChannels then stops their
		// providers and removes them. A RecordAbsentException is only printed.
		for (Slot slot : splitScreen.getSlots()) {
			channelsToSlotsManager.removeSlot(slot);
		}
		try {
			processChannels();
		} catch (RecordAbsentException e) {
			e.printStackTrace();
		}

	}
}
