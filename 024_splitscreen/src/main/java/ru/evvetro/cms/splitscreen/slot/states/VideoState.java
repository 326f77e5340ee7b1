/*
 * Slot state that shows video. It builds a video area, a time label, a hidden thumbnail and an
 * events bar on the slot, lays them out with a VideoStateCompositor and routes zoom through a
 * ZoomController. apply binds the slot's main and thumbnail video outputs to the new widgets, and
 * release unbinds them with null. update copies the slot's time and icons into the label and the
 * events bar.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.listeners.ZoomListener;
import ru.evvetro.cms.splitscreen.slot.states.compositors.VideoStateCompositor;
import ru.evvetro.cms.splitscreen.slot.states.video.ZoomController;
import ru.evvetro.cms.splitscreen.slot.widgets.EventsBar;
import ru.evvetro.cms.splitscreen.slot.widgets.GLThumbnail;
import ru.evvetro.cms.splitscreen.slot.widgets.VideoOutputArea;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;

/**
 * Состояние слота. Отображение видео.
 */
public class VideoState extends NotEmptyState {

	private GLLabel time;
	private GLThumbnail thumbnail;
	private VideoOutputArea videoPort;
	private EventsBar eventsBar;

	protected VideoStateCompositor videoStateCompositor;
	private ZoomController zoomController;

	@Override
	public void apply() {
		// The controls must exist before the compositor and the ZoomController are made, since the
		// controller takes the thumbnail; the compositor is also registered as a zoom listener.
		createControls(slot.getComposite());

		videoStateCompositor = new VideoStateCompositor(this);
		zoomController = new ZoomController(slot.getVideoOutput(), slot, thumbnail);
		zoomController.add(videoStateCompositor);
		addCompositor(videoStateCompositor);
		
		slot.getVideoOutput().setWidget(videoPort);
		slot.getThumbnailVideoOutput().setWidget(thumbnail);

		// Called last, so the channel label and close button are created after the video widgets,
		// and NotEmptyStateCompositor follows the video compositor in the list.
		super.apply();
	}

	/**
	 * Создает все контролы.
	 * 
	 * @param parent
	 *            композит слота, на котором создаются контролы.
	 */
	private void createControls(GLComposite parent) {
		videoPort = new VideoOutputArea(parent);

		time = new GLLabel(parent);
		time.setFontManager(slot.getSplitScreen().getTimeFont());

		thumbnail = new GLThumbnail(parent, slot.getVideoOutput());
		thumbnail.addMouseTrackListeners(this);
		thumbnail.hide();

		eventsBar = new EventsBar(parent);
	}

	@Override
	public void update() {
		// Only valid after apply, since time and eventsBar are created there; SlotImpl calls this
		// from setTime and setEventIcons.
		time.setText(slot.getTime());
		eventsBar.setEventIcons(slot.getIcons());
	}
	
	/**
	 * Возвращает видеовыход слота.
	 * @return
	 */
	public VideoOutput getVideoOutput() {
		return slot.getVideoOutput();
	}

	@Override
	public void release() {
		super.release();
		zoomController.release();
		
		videoStateCompositor.release();

		time.dispose();
		thumbnail.dispose();
		eventsBar.release();
		videoPort.dispose();
		slot.getThumbnailVideoOutput().setWidget(null);
		slot.getVideoOutput().setWidget(null);
	}
	
	/**
	 * zoomController is created in apply, so this works only while the state is applied.
	 */
	public void addZoomListener(ZoomListener listener) {
		zoomController.add(listener);
	}
	
	public void removeZoomListener(ZoomListener listener) {
		zoomController.remove(listener);
	}
	
	public Slot getSlot() {
		return slot;
	}
	
	public GLThumbnail getThumbnail() {
		return thumbnail;
	}
	
	public VideoOutputArea getVideoOutputArea() {
		return videoPort;
	}

	public GLLabel getTime() {
		return time;
	}
	
	public EventsBar getEventsBar() {
		return eventsBar;
	}}
