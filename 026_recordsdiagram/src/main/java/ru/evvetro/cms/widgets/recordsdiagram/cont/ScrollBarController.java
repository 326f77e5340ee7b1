package ru.evvetro.cms.widgets.recordsdiagram.cont;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Marker;
import ru.evvetro.cms.widgets.recordsdiagram.util.MatchUtil;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * Scrolls the diagram with its scrollbars. The horizontal one moves the period: while its thumb is
 * dragged the period follows, and when it is released (or a button is pressed) the listeners hear of
 * the scroll and the thumb returns to the middle, so that the period can be scrolled without end.
 */
public class ScrollBarController {

	/** Detail of the selection events that CScrollBar fires while its thumb is dragged. */
	private static final int DRAG = 1;

	private final RecordsDiagram mDiagram;
	private final ScaleProcessor mScaleProcessor;
	private final SectionProcessor mSectionProcessor;
	private final Marker mMarker;
	private final MatchUtil mMatchUtil;
	private boolean mDragging;

	private final SelectionListener mHListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The "before" notice goes out once per scroll. During a drag mDragging stays true, so
			// only the first drag event sends it.
			if (!mDragging) {
				mScaleProcessor.notifyHScrollBarListenersBefore();
			}
			// Only DRAG events keep the drag going. A release or a button press ends it.
			mDragging = e.detail == DRAG;
			mScaleProcessor.processHScrollBarEvent();
			if (!mDragging) {
				// Refreshing the scale and the "after" notice happen only when the scroll ends,
				// not on each drag step.
				mScaleProcessor.refreshScale();
			}
			// Marker positions follow every event, drag steps included, so the marker moves with
			// the period.
			mMarker.renewXPositions(mScaleProcessor);
			if (!mDragging) {
				mScaleProcessor.notifyHScrollBarListenersAfter();
			}
			redraw(mMatchUtil.getAreaForScaleWithSections());
		}
	};

	private final SelectionListener mVListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			mSectionProcessor.processVScrollBarEvent();
			redraw(mMatchUtil.getAreaForSections());
		}
	};

	public ScrollBarController(RecordsDiagram diagram, ScaleProcessor scaleProcessor, SectionProcessor sectionProcessor,
			Marker marker, MatchUtil matchUtil) {
		mDiagram = diagram;
		mScaleProcessor = scaleProcessor;
		mSectionProcessor = sectionProcessor;
		mMarker = marker;
		mMatchUtil = matchUtil;
		// Either bar may be absent. dispose checks the same way.
		if (diagram.getCHorizontalBar() != null) {
			diagram.getCHorizontalBar().addSelectionListener(mHListener);
		}
		if (diagram.getCVerticalBar() != null) {
			diagram.getCVerticalBar().addSelectionListener(mVListener);
		}
	}

	private void redraw(Rectangle rect) {
		mDiagram.redraw(rect.x, rect.y, rect.width, rect.height, true);
	}

	public void dispose() {
		CScrollBar hBar = mDiagram.getCHorizontalBar();
		CScrollBar vBar = mDiagram.getCVerticalBar();
		// Bars that are missing or already disposed are skipped.
		if (hBar != null && !hBar.isDisposed()) {
			hBar.removeSelectionListener(mHListener);
		}
		if (vBar != null && !vBar.isDisposed()) {
			vBar.removeSelectionListener(mVListener);
		}
	}
}
