package ru.evvetro.cms.widgets.recordsdiagram.cont;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;

/** Position of a scrollbar, kept in its data to restore it. */
public class ScrollBarState {

	public final int selection;
	public final int maximum;
	public final int thumb;

	/**
	 * Snapshot taken at construction. It does not follow later changes of the bar.
	 */
	public ScrollBarState(CScrollBar scrollBar) {
		selection = scrollBar.getSelection();
		maximum = scrollBar.getMaximum();
		thumb = scrollBar.getThumb();
	}
}
