/*
 * Binds one playback channel to the slots that show it and to the decoder thread that decodes it.
 * Each slot's video output is attached to the decoder whenever one exists, and PlaybackContext
 * starts and stops that decoder through addToDecoder and removeFromDecoder. On each tick,
 * timeEvent polls the decoder up to the state's next time, loads the newest frame into surfaces,
 * and sets every slot's time label and event icons. Layout changes set a flag so the current frame
 * is redrawn on the next tick.
 */
package ru.evvetro.cms.playback.controllers;

import java.text.SimpleDateFormat;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.events.live.DI;
import ru.evvetro.cms.core.data.events.live.DO;
import ru.evvetro.cms.core.data.events.live.Motion;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.PredecodeUnitImpl;
import ru.evvetro.cms.playback.context.PlaybackContext;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.controllers.SlotsImmutableArray;
import ru.evvetro.cms.splitscreen.pbo.PBOSurfaceFactory;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.icons.DiIcon;
import ru.evvetro.cms.splitscreen.slot.icons.DoIcon;
import ru.evvetro.cms.splitscreen.slot.icons.MotionIcon;
import ru.evvetro.cms.splitscreen.slot.icons.SlotIcon;
import ru.evvetro.cms.splitscreen.slot.listeners.SlotCloseListener;
import ru.evvetro.cms.splitscreen.slot.listeners.ZoomListener;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.splitscreen.slot.states.NotEmptyState;
import ru.evvetro.cms.ui.opengl.effects.ExpandContractListener;
import ru.evvetro.cms.ui.opengl.events.GLControlEvent;
import ru.evvetro.cms.ui.opengl.events.GLFocusEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLControlListener;
import ru.evvetro.cms.ui.opengl.listeners.GLFocusListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Класс является контроллером каналов-слотов. Принимает сообщения от декодера.
 * Передает их слоту. Обрабатывает сообщения от слотов
 * 
 */
public class ChannelsToSlotsController implements ZoomListener,
		ExpandContractListener, SlotCloseListener, GLFocusListener {

	private final String deviceName;
	private final PlaybackChannel channel;

	/**
	 * Null until addToDecoder or setDecoder runs, and again after removeFromDecoder.
	 * sendFrameToOutput uses it unchecked, relying on timeEvent to check first.
	 */
	private CommonDecoder decoder;

	private final SlotsImmutableArray slots;
	private final SlotStatesController statesController;
	private final PlaybackContext context;

	private PBOSurfaceFactory surfaceFactory;
	private SplitScreen splitScreen;
	/**
	 * Set when outputs or layout change, so the next timeEvent redraws the current frame even if
	 * no new frame was polled. It is cleared after that redraw.
	 */
	private boolean updateCurrent;
	private PlaybackStateControl state;

	/**
	 * Конструктор
	 * 
	 * @param deviceName
	 *            имя устройства
	 * @param channel
	 *            канал
	 */
	public ChannelsToSlotsController(String deviceName,
			PlaybackChannel channel, SplitScreen splitScreen,
			PlaybackContext context, PlaybackStateControl state) {
		surfaceFactory = new PBOSurfaceFactory(splitScreen);

		this.deviceName = deviceName;
		this.channel = channel;
		this.splitScreen = splitScreen;
		this.context = context;
		this.state = state;

		slots = new SlotsImmutableArray();

		statesController = new SlotStatesController(slots, this);
		// The states controller shares this slot array and is registered as an observer of the
		// channel's device.
		channel.getDevice().addStateObserver(statesController);
		updateCurrent = false;

		splitScreen.getComposite().addControlListener(new GLControlListener() {

			@Override
			public void controlResized(GLControlEvent e) {
				// A resize matters only once a decoder exists: outputs are refreshed now and the
				// frame is redrawn on the next tick.
				if (decoder != null) {
					decoder.update();
					updateCurrent = true;
				}

			}

			@Override
			public void controlMoved(GLControlEvent e) {
				// do nothing
			}
		});
	}

	/**
	 * Добавляет слот
	 * 
	 * @param slot
	 *            слот
	 */
	public void addSlot(Slot slot) {
		// Names the slot, marks it not empty, and routes its close, expand/contract and focus
		// events to this controller.
		slots.addSlot(slot);
		slot.setName(getSlotName());
		slot.addExpandContractListener(this);
		slot.setState(new NotEmptyState());
		slot.addSlotCloseListener(this);
		slot.getComposite().addFocusListener(this);

		statesController.addSlot(slot);

		// A slot added while decoding receives frames at once; otherwise setDecoder attaches its
		// output later.
		if (decoder != null) {
			decoder.addVideoOutput(slot.getVideoOutput());
			decoder.update();
		}

	}

	public void removeSlot(Slot slot) {
		if (decoder != null) {
			decoder.removeVideoOutput(slot.getVideoOutput());
			decoder.update();
		}
		slot.removeSlotCloseListener(this);
		slot.getComposite().removeFocusListener(this);

		slots.removeSlot(slot);

		slot.setName("");
		slot.setState(new EmptyState());

		// The focus listener was removed above, so if this slot held focus, audio is cleared here.
		if (splitScreen.getFocus() == slot) {
			Activator.getAudioService().selectTrack(null);
		}
	}

	private String getSlotName() {
		// Example: device name A and channel name B give "A / B"; a null channel name gives just
		// A.
		if (channel.getName() == null)
			return deviceName;

		return deviceName + " / " + channel.getName();
	}

	@Override
	public void zoom(VideoOutput videoOutput, VideoOutput thumb) {
		if (decoder == null)
			return;

		// At a zoom factor of exactly 1.0 the thumbnail output is detached; any other factor
		// attaches it.
		if (videoOutput.getZoomFactor() == 1.0)
			decoder.removeVideoOutput(thumb);
		else
			decoder.addVideoOutput(thumb);

		decoder.update();
		updateCurrent = true;
	}

	@Override
	public void expanded(GLWidget widget, GLRectangle bound) {
		if (decoder != null) {
			decoder.update();
			updateCurrent = true;
		}
	}

	@Override
	public void contract(GLWidget widget, GLRectangle bound) {
		if (decoder != null) {
			decoder.update();
			updateCurrent = true;
		}
	}

	public boolean isEmpty() {
		return slots.isEmpty();
	}

	/**
	 * Освобождает все ресурсы. Удаляет все слоты
	 */
	public void release() {
		// The state is set while the slots are still in the shared array.
		statesController.setState(SlotStatesController.State.EMPTY);
		slots.removeAllSlots();
	}

	public PlaybackChannel getChannel() {
		return channel;
	}

	/**
	 * Проверяет наличие слота
	 * 
	 * @param slot
	 *            слот
	 * @return true если слот присутствует
	 */
	public boolean hasSlot(Slot slot) {
		// Matches by equals, not identity.
		for (Slot sSlot : slots.getSlots()) {
			if (sSlot.equals(slot))
				return true;
		}
		return false;
	}

	/**
	 * Устанавливает декодер
	 * 
	 * @param decoder
	 *            декодер
	 */
	public void setDecoder(CommonDecoder decoder) {
		this.decoder = decoder;
		// The decoder must not be null. The outputs of all current slots are attached before the
		// single update call.
		for (Slot slot : slots.getSlots()) {
			decoder.addVideoOutput(slot.getVideoOutput());
		}
		decoder.update();
	}

	public CommonDecoder getDecoder() {
		return decoder;
	}

	@Override
	public void close(Slot slot) {
		removeSlot(slot);
		// Closing the last slot empties this controller, so processChannels stops its provider,
		// drops it from the manager and releases its decoder. A missing record is ignored.
		if (slots.isEmpty()) {
			try {
				context.processChannels();
			} catch (RecordAbsentException e) {
				// supress error
			}
		}
	}

	public PlaybackProvider getChannelOwner() {
		// The channel's device must be a PlaybackProvider, or the cast fails.
		return (PlaybackProvider) channel.getDevice();
	}

	/**
	 * Добавляет канал
	 */
	public void addToDecoder() {
		// Starts at most one decoder thread per controller; a repeat call while one runs does
		// nothing.
		if (decoder == null) {
			decoder = Activator.getDecoderService().startDecoderThread(
					new PredecodeUnitImpl(channel));
			setDecoder(decoder);
		}
	}

	/**
	 * Удаляет канал
	 */
	public void removeFromDecoder() {
		// The field is cleared even if stopping is interrupted, so the next addToDecoder starts a
		// fresh thread.
		if (decoder != null)
			try {
				Activator.getDecoderService().stopDecoderThread(decoder);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		decoder = null;
	}

	/**
	 * Событие обновления времени в менеджере состояний
	 * 
	 * @param time
	 *            новое время
	 */
	public void timeEvent(long time) {
		if (decoder == null)
			return;

		// Frames were polled, so the slots switch to video and show the newest decoded frame.
		if (sendFrameToOutput()) {
			statesController.setState(SlotStatesController.State.VIDEO);
			DecodedFrame frame = decoder.current();

			frame.loadSurfaces(surfaceFactory);
			frame.setVideoOutputs();

			surfaceFactory.load();

			// The frame date is formatted as epoch milliseconds in the default time zone, so a
			// frame at 13:05:09 shows "13:05:09".
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String ftime = df.format(frame.getFrame().getDate());

			SlotIcon[] icons = new SlotIcon[] {};
			if (frame.getFrame().getEvents() != null) {
				// Makes one icon per event, in order. An event that is not Motion, DI or DO leaves
				// a null entry.
				icons = new SlotIcon[frame.getFrame().getEvents().length];
				for (int k = 0; k < icons.length; k++) {
					LiveEvent event = frame.getFrame().getEvents()[k];
					if (event instanceof Motion)
						icons[k] = new MotionIcon(
								splitScreen.getMainTexture());
					if (event instanceof DI)
						icons[k] = new DiIcon(splitScreen.getMainTexture());
					if (event instanceof DO)
						icons[k] = new DoIcon(splitScreen.getMainTexture());
				}
			}

			for (Slot slot : slots.getSlots()) {
				slot.setTime(ftime);
				slot.setEventIcons(icons);
			}

			splitScreen.updateGL();

			return;
		}

		// No new frame, but outputs changed: redraw the current frame, if any, into them.
		if (updateCurrent) {
			DecodedFrame frame = decoder.current();
			if (frame != null) {
				frame.loadSurfaces(surfaceFactory);
				frame.setVideoOutputs();
				surfaceFactory.load();

				splitScreen.updateGL();
			}

			updateCurrent = false;
		}
	}

	/**
	 * Отсылает фрейм на вывод в видео-выходам
	 * 
	 * @return true если данные успешно пуллированы
	 */
	public boolean sendFrameToOutput() {
		DecodedFrame currentFrame = null;

		// The target for this tick: frames are consumed up to the state's next time, not its
		// current time.
		long currentTime = state.getNextTime();

		boolean isPooled = false;

		switch (state.getState()) {
		case FORWARD:
			currentFrame = decoder.next();
			if (currentFrame == null)
				return false;

			// Example: with next time 1000 and queued frames dated 900, 950 and 1010, frames 900
			// and 950 are polled. The loop stops at 1010 and returns true, leaving 950 as the
			// current frame.
			while (currentFrame != null
					&& currentFrame.getFrame().getDate() <= currentTime) {
				decoder.pollToCurrent();
				isPooled = true;
				currentFrame = decoder.next();
			}
			break;
		case BACKWARD:
			currentFrame = decoder.next();
			if (currentFrame == null)
				return false;

			// Backward mirror of the loop above: frames dated at or after the target are consumed.
			while (currentFrame != null
					&& currentFrame.getFrame().getDate() >= currentTime) {
				decoder.pollToCurrent();
				isPooled = true;
				currentFrame = decoder.next();
			}
			break;
		// Any other state returns false, so timeEvent only redraws when updateCurrent is set.
		default:
			return false;
		}

		return isPooled;
	}

	/**
	 * This and setNonEmptyState both set the NOTEMPTY state through the states controller.
	 */
	public void setSlotsWaitVideoState() {
		statesController.setState(SlotStatesController.State.NOTEMPTY);
	}

	@Override
	public void focusGained(GLFocusEvent event) {
		// Focusing any slot of this channel selects its audio track; losing focus clears the
		// selection.
		Activator.getAudioService().selectTrack(channel);
	}

	@Override
	public void focusLost(GLFocusEvent event) {
		Activator.getAudioService().selectTrack(null);
	}

	public void setNonEmptyState() {
		statesController.setState(SlotStatesController.State.NOTEMPTY);
	}
}
