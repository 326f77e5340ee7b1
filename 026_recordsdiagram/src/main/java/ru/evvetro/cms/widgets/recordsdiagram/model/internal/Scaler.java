package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;

/**
 * Zoom levels of the diagram from the widest to the narrowest: the next step is the finer one
 * (it also is the scroll unit), the previous one the coarser. Observers hear each change of the step.
 */
public class Scaler extends Observable {

	/**
	 * The largest product, 7 * DAY = 604,800,000 ms, still fits in an int.
	 */
	private static final int MINUTE = 60000;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;

	/**
	 * Order matters: index + 1 is the finer step and index - 1 the coarser. Lookups use indexOf,
	 * so only these instances are recognised.
	 */
	private final List<ScalerStep> mSteps = Collections.unmodifiableList(Arrays.asList(
			new ScalerStep("1 w", Calendar.WEEK_OF_YEAR, 1, 7 * DAY),
			new ScalerStep("1 d", Calendar.DAY_OF_MONTH, 1, DAY),
			new ScalerStep("6 h", Calendar.HOUR_OF_DAY, 6, HOUR),
			new ScalerStep("1 h", Calendar.HOUR_OF_DAY, 1, HOUR),
			new ScalerStep("10 min", Calendar.MINUTE, 10, MINUTE),
			new ScalerStep("1 min", Calendar.MINUTE, 1, MINUTE)));

	private final RecordsDiagram mDiagram;

	/**
	 * Starts at "1 d".
	 */
	private int mCurrent = 1;

	public Scaler(RecordsDiagram diagram) {
		mDiagram = diagram;
	}

	public List<ScalerStep> getScalerSteps() {
		return mSteps;
	}

	public ScalerStep getCurrentScalerStep() {
		return mSteps.get(mCurrent);
	}

	public boolean hasNextScalerStep() {
		return mCurrent + 1 < mSteps.size();
	}

	public ScalerStep getNextScalerStep() {
		return hasNextScalerStep() ? mSteps.get(mCurrent + 1) : null;
	}

	public ScalerStep getPreviousScalerStep() {
		return mCurrent > 0 ? mSteps.get(mCurrent - 1) : null;
	}

	/** Zooms the diagram to the step (one of {@link #getScalerSteps()}). */
	public void setCurrentScalerStep(ScalerStep step) {
		int index = mSteps.indexOf(step);
		// A step not in the list, or the current one, is ignored without notifying observers.
		if (index < 0 || index == mCurrent) {
			return;
		}
		// The diagram is prepared while getCurrentScalerStep still returns the old step.
		mDiagram.prepareScaleForZoom(step);
		mCurrent = index;
		setChanged();
		notifyObservers(step);
	}
}
