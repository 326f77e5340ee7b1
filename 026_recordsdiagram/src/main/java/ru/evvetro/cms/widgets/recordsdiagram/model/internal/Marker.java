package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;

/**
 * Time marker (the playback position). Keeps its abscissa and the abscissas of the strips around it,
 * which bound the marker's second.
 */
public class Marker extends Observable {

	private Calendar mPosition;
	private long mX;
	private long mLeftX;
	private long mRightX;
	private boolean mDragMode;

	public Marker(GregorianCalendar position) {
		// Cloned, so later changes to the caller's calendar do not move the marker.
		mPosition = (Calendar) position.clone();
	}

	public Calendar getCurrentPosition() {
		return mPosition;
	}

	/** @param notify whether the observers (the diagram, to redraw) hear of it */
	public void setCurrentPosition(Calendar position, boolean notify) {
		// Observers receive the clone, never the caller's instance.
		mPosition = (Calendar) position.clone();
		if (notify) {
			setChanged();
			notifyObservers(mPosition);
		}
	}

	/**
	 * Call this after every change of the scale or the position, or the abscissas go stale.
	 */
	public void renewXPositions(ScaleProcessor scaleProcessor) {
		mX = scaleProcessor.abscissaForDate(mPosition);
		Calendar second = (Calendar) mPosition.clone();
		// The strips bound the marker's second. For 12:00:05.730 they are drawn at 12:00:05.000
		// and 12:00:06.000.
		second.set(Calendar.MILLISECOND, 0);
		mLeftX = scaleProcessor.abscissaForDate(second, false);
		second.add(Calendar.SECOND, 1);
		mRightX = scaleProcessor.abscissaForDate(second, true);
	}

	public long getCurrentXPosition() {
		return mX;
	}

	public long getLeftStripXPosition() {
		return mLeftX;
	}

	public long getRightStripXPosition() {
		return mRightX;
	}

	public boolean isInDragMode() {
		return mDragMode;
	}

	public void setDragMode(boolean dragMode) {
		mDragMode = dragMode;
		// Observers are notified even when the mode is unchanged, and with no argument.
		setChanged();
		notifyObservers();
	}
}
