/*
 * Turns SWT mouse events into changes on collaborators it shares with the rest of the diagram:
 * header-button hits go to the SectionStatePersister, selection changes to the
 * TrackAndSectionSelector, marker moves to the Marker through the date mapping of the
 * ScaleProcessor, zoom steps to the Scaler and plain wheel turns to the vertical CScrollBar. A
 * marker drag runs in three steps on the Marker's drag flag: mouseDown sets it, mouseMove follows
 * it, and mouseUp clears it and notifies the listeners once. dispose clears a pending drag and
 * drops the scrollbar reference.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramEventListener;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Marker;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionStatePersister;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.TrackAndSectionSelector;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.MatchUtil;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * Mouse on the diagram. Left button: the header buttons of a section (expand/collapse, reload,
 * disconnect), selection of tracks and sections (Ctrl adds, Shift selects a range), and anywhere on
 * the time area the marker: it is put (or dragged) there and the listeners hear the new position
 * when the button is released. Wheel: scrolls the sections; with Ctrl it zooms.
 */
public class MouseController implements MouseWheelListener, MouseListener, MouseMoveListener, MouseTrackListener {

	private final DiagramProperties mDiagramProperties;
	private final ScaleProcessor mScaleProcessor;
	private final SectionProcessor mSectionProcessor;
	private final SectionStatePersister mSectionStatePersister;
	private final Scaler mScaler;
	private final Marker mMarker;
	private final MatchUtil mMatchUtil;
	private final TrackAndSectionSelector mSelector;
	/**
	 * Shared with other code; mouseUp copies it while holding the list's own monitor.
	 */
	private final List<DiagramEventListener> mListeners;
	/**
	 * Not final because dispose clears it; mouseScrolled tolerates null.
	 */
	private CScrollBar mVScrollBar;

	public MouseController(DiagramProperties diagramProperties, ScaleProcessor scaleProcessor,
			SectionProcessor sectionProcessor, SectionStatePersister sectionStatePersister, Scaler scaler, Marker marker,
			MatchUtil matchUtil, TrackAndSectionSelector selector, List<DiagramEventListener> listeners,
			CScrollBar vScrollBar) {
		mDiagramProperties = diagramProperties;
		mScaleProcessor = scaleProcessor;
		mSectionProcessor = sectionProcessor;
		mSectionStatePersister = sectionStatePersister;
		mScaler = scaler;
		mMarker = marker;
		mMatchUtil = matchUtil;
		mSelector = selector;
		mListeners = listeners;
		mVScrollBar = vScrollBar;
	}

	public void mouseDown(MouseEvent e) {
		// Only button 1 acts; any other button leaves all state untouched.
		if (e.button != 1) {
			return;
		}
		// Header buttons count only at or below the top of the sections area, so a point above it
		// skips straight to the selection and marker tests.
		Rectangle area = mMatchUtil.getAreaForSections();
		Section section;
		// Order matters: the button tests come before the general section hit, so a click on a
		// header button toggles, reloads or disconnects the section instead of selecting it. The
		// assignment inside each condition keeps the matched section for the branch body.
		if (e.y >= area.y && (section = mSectionProcessor.getMatchedSectionForCollapseButton(e.x, e.y)) != null) {
			mSectionStatePersister.toggle(section);
		} else if (e.y >= area.y && (section = mSectionProcessor.getMatchedSectionForReloadButton(e.x, e.y)) != null) {
			mSectionStatePersister.reload(section);
		} else if (e.y >= area.y && (section = mSectionProcessor.getMatchedSectionForDisconnectButton(e.x, e.y)) != null) {
			mSectionStatePersister.disconnect(section);
		} else if ((section = mSectionProcessor.getMatchedSection(area, e.x, e.y)) != null) {
			select(null, section, e.stateMask);
		} else if (mMatchUtil.isMatchTracksHeaderArea(e.x, e.y)) {
			Track track = mSectionProcessor.getMatchedTrack(area, e.x, e.y);
			if (track != null) {
				select(track, null, e.stateMask);
			}
		} else if (mMatchUtil.isMatchMarkerArea(e.x, e.y)) {
			// Moves the marker first, then enters drag mode so that the following moves and the
			// release are handled.
			moveMarker(e.x);
			mMarker.setDragMode(true);
		}
	}

	public void mouseMove(MouseEvent e) {
		// Acts only while a drag started in mouseDown is active; x is clamped into the marker
		// area, e.g. with area x=200 and width=600 an x of 900 becomes 800.
		if (mMarker.isInDragMode()) {
			Rectangle area = mMatchUtil.getAreaForMarker();
			moveMarker(Math.max(area.x, Math.min(e.x, area.x + area.width)));
		}
	}

	public void mouseUp(MouseEvent e) {
		// A release without a drag, such as after a header-button click, notifies no one.
		if (!mMarker.isInDragMode()) {
			return;
		}
		mMarker.setDragMode(false);
		// Listeners get a copy, so any change they make to it does not reach the marker.
		Calendar position = (Calendar) mMarker.getCurrentPosition().clone();
		List<DiagramEventListener> listeners;
		// Copies the list under its lock and calls the listeners outside the lock, so a listener
		// may add or remove listeners without a ConcurrentModificationException.
		synchronized (mListeners) {
			listeners = new ArrayList<DiagramEventListener>(mListeners);
		}
		for (DiagramEventListener listener : listeners) {
			listener.markerMoved(position);
		}
	}

	public void mouseScrolled(MouseEvent e) {
		// Ctrl+wheel zooms: a positive count moves to the next scaler step, any other count to the
		// previous one; a null step, at either end of the range, leaves the zoom unchanged.
		if ((e.stateMask & SWT.CTRL) != 0) {
			ScalerStep step = e.count > 0 ? mScaler.getNextScalerStep() : mScaler.getPreviousScalerStep();
			if (step != null) {
				mScaler.setCurrentScalerStep(step);
			}
		} else if (mVScrollBar != null && !mVScrollBar.isDisposed()) {
			mVScrollBar.mouseWheel(e);
		}
	}

	/**
	 * Double clicks, enter, exit and hover need no handling; these empty bodies only satisfy the
	 * listener interfaces.
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseEnter(MouseEvent e) {
	}

	public void mouseExit(MouseEvent e) {
	}

	public void mouseHover(MouseEvent e) {
	}

	public void dispose() {
		// Leaves no drag pending, so a release that arrives after disposal notifies no listeners.
		if (mMarker.isInDragMode()) {
			mMarker.setDragMode(false);
		}
		mVScrollBar = null;
	}

	private void moveMarker(int x) {
		// Clamps x to the right edge of the track header so the marker never lands inside the
		// header column; e.g. with a header width of 150, x=40 gives the date at abscissa 150.
		Calendar date = mScaleProcessor.dateForAbscissa(Math.max(x, mDiagramProperties.getTrackHeaderWidth()));
		// Sets the date twice around renewXPositions, first with false and then with true, so the
		// second call comes after the positions have been renewed for the new date.
		mMarker.setCurrentPosition(date, false);
		mMarker.renewXPositions(mScaleProcessor);
		mMarker.setCurrentPosition(date, true);
	}

	/**
	 * Exactly one of track and section is non-null. Shift extends a range, MOD1 (Ctrl, or Command
	 * on macOS) toggles the hit item in the selection, and no modifier makes it the only selected
	 * item; Shift wins when both modifiers are held.
	 */
	private void select(Track track, Section section, int stateMask) {
		if ((stateMask & SWT.SHIFT) != 0) {
			mSelector.selectTrackOrSectionWithShift(track, section);
		} else if ((stateMask & SWT.MOD1) != 0) {
			if (track != null ? mSelector.contains(track) : mSelector.contains(section)) {
				if (track != null) {
					mSelector.deselectTrack(track);
				} else {
					mSelector.deselectSection(section);
				}
			} else if (track != null) {
				mSelector.selectTrack(track);
			} else {
				mSelector.selectSection(section);
			}
		} else if (track != null) {
			mSelector.selectSingleTrack(track);
		} else {
			mSelector.selectSingleSection(section);
		}
	}
}
