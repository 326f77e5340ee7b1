package ru.evvetro.cms.core.data;

/**
 * Splitting of the video area into slots; contributed through the extension point ru.evvetro.cms.slotlayout.
 */
public interface SlotLayout {

	/** Id stored in PRESETS.SLOT_LAYOUT_ID */
	String getID();

	String getName();

	int getSlotsCount();

	CMSRectangle getRectangle(int i);

	/** Recomputes the slots of this layout for the given area and returns them */
	CMSRectangle[] resize(int width, int height);

	/** New slot rectangles for the given area (the layout's own are untouched), e.g. for previews */
	CMSRectangle[] clone(int width, int height);

	/**
	 * Flags saying whether the layout is offered in live view and in playback.
	 */
	void setAccessForLiveView(boolean access);

	boolean getAccessForLiveView();

	void setAccessForPlayback(boolean access);

	boolean getAccessForPlayback();
}
