/*
 * Maps between calendar time and horizontal pixels of a diagram, and keeps a horizontal scrollbar
 * in step with the visible time window. The window runs from mStartDate to mEndDate, and after
 * refreshScale or a scroll event the end is the start plus the current scaler step. refreshScale
 * rebuilds the window and the scrollbar. processHScrollBarEvent then moves the start by the change
 * in scrollbar selection, in units of the next finer scaler step or as a share of the window.
 * Static helpers snap dates to scale boundaries using a ScaleGenerator picked by Calendar field.
 * Listeners get the current TimeSpan before and after scrolling.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramEventListener;
import ru.evvetro.cms.widgets.recordsdiagram.TimeSpan;
import ru.evvetro.cms.widgets.recordsdiagram.cont.ScrollBarState;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.DayScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.HourScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MilliSecondScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MinuteScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MonthScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.ScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.SecondScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.WeekScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.YearScaleGenerator;

/**
 * Class to process scale instances and scaler events.
 *
 */
public class ScaleProcessor {

	private static final Logger logger = LoggerFactory.getLogger(ScaleProcessor.class);
	
	/**
	 * Used in this class only to format the window bounds in debug logging: short date, long time,
	 * French locale.
	 */
	public static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.FRANCE);

	/**
	 * Used as the number of scrollbar increments per window when there is no finer scaler step to
	 * derive one from.
	 */
	private static int DEFAULT_STEPS = 20; // default number of scrollbar steps per visible range

	private CScrollBar hScrollBar;
	
	private DiagramProperties mDiagramProperties;
	
	private final MatchUtil mMatchUtil;

	private Calendar mStartDate; // System time of the diagram's left side

	private Calendar mEndDate; // System time of the diagram's right side

	/**
	 * Number of scrollbar increments that span one visible window. It is the divisor both in
	 * refreshHScrollbar and in processHScrollBarEvent.
	 */
	private long mSteps = DEFAULT_STEPS;

	/**
	 * mLastSelection and mLastMax record the scrollbar state after the last refresh or scroll.
	 * processHScrollBarEvent uses them to ignore events that changed nothing and to compute the
	 * selection delta.
	 */
	private int mLastSelection = 0;
	
	private int mLastMax = 0;
	
	private Scaler mScaler;
	
	/**
	 * The caller's list itself; notification synchronizes on it, so code that changes it should
	 * lock the same object.
	 */
	private final List<DiagramEventListener> mHScrollBarListeners;

	public ScaleProcessor(Scaler scaler, 
						  CScrollBar hScrollBar, 
						  DiagramProperties diagramProperties, 
						  MatchUtil matchUtil,
						  List<DiagramEventListener> hScrollBarListeners) {
		this.mScaler = scaler;
		this.hScrollBar = hScrollBar;
		this.mDiagramProperties = diagramProperties;
		this.mMatchUtil = matchUtil;
		this.mHScrollBarListeners = hScrollBarListeners;
		// NOT_ALIGNED starts the window at the current time. Every other policy snaps the current
		// time back to a boundary of the current scaler step.
		switch (mDiagramProperties.getScrollPolicy()) {
		case NOT_ALIGNED:
			mStartDate = Calendar.getInstance();
			break;
		default:
			mStartDate = (Calendar) getLeftAlignedStartDate(Calendar
					.getInstance(), mScaler.getCurrentScalerStep()).clone();
			break;
		}
		// Needs mStartDate set above, because refreshScale derives mEndDate and the scrollbar from
		// it.
		refreshScale();
	}

	/**
	 * Stores the caller's Calendar itself, which processHScrollBarEvent later changes in place.
	 * mEndDate stays stale until refreshScale is called.
	 */
	public void setStartDate(Calendar startDate) {
		this.mStartDate = startDate;
	}

	public void refreshScale() {
		ScalerStep scalerStep = mScaler.getCurrentScalerStep();
		if (scalerStep != null) {
			mEndDate = (Calendar) mStartDate.clone();
			mEndDate.add(scalerStep.getType(), scalerStep.getLongitude());
			if (mScaler.hasNextScalerStep()) {
				ScalerStep nextStep = mScaler.getNextScalerStep();
				// Steps per window are current step length divided by next step length, using
				// integer division. For example, a 1-day step over a 1-hour step gives 86,400,000
				// / 3,600,000 = 24.
				mSteps = mScaler.getCurrentScalerStep().getLongitudeInMillis()
						/ nextStep.getLongitudeInMillis();
			} else {
				mSteps = DEFAULT_STEPS;
			}
			
			refreshHScrollbar();
			
			// Records the selection that refreshHScrollbar just centred. The next
			// processHScrollBarEvent measures its delta from this point and does not treat the
			// programmatic reset as a scroll.
			mLastSelection = hScrollBar.getSelection();
			mLastMax = hScrollBar.getMaximum();
			//Remember the scrollbar state
			hScrollBar.setData(new ScrollBarState(hScrollBar));
		}
	}

	/**
	 * Calculates X coordinate of the date
	 */
	public long abscissaForDate(Calendar date) {
		// Linear map from the window onto the area right of the track header. For example, header
		// 100 and monitor width 1100 put a date a quarter into the window at 100 + round(0.25 ×
		// 1000) = 350. Dates outside the window give x below the header or beyond the width.
		long length = mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis();
		long diff = date.getTimeInMillis() - mStartDate.getTimeInMillis();
		double percent = ((double) diff) / (length);
		long x = mDiagramProperties.getTrackHeaderWidth()
				+ Math.round(percent * Math.abs(mMatchUtil.getMonitorArea().width
						- mDiagramProperties.getTrackHeaderWidth()));
		return x;
	}

    /**
     * Calculates X coordinate of the date
     */
    public long abscissaForDate(Calendar date, boolean floorOrCeil) {
        long length = mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis();
        long diff = date.getTimeInMillis() - mStartDate.getTimeInMillis();
        double percent = ((double) diff) / (length);
        long x = mDiagramProperties.getTrackHeaderWidth();
        // true rounds the pixel offset up and false rounds it down, so a span's two ends can be
        // widened to whole pixels.
        if (floorOrCeil) {
            x += Math.ceil(
                    percent * Math.abs(mMatchUtil.getMonitorArea().width
                            - mDiagramProperties.getTrackHeaderWidth()));
        } else {
            x += Math.floor(
                    percent * Math.abs(mMatchUtil.getMonitorArea().width
                            - mDiagramProperties.getTrackHeaderWidth()));
        }
        return x;
    }
	
	public Calendar dateForAbscissa(int x) {
		return dateForAbscissa(x, mStartDate, mEndDate);
	}

	/**
	 * Returns date for specific X coordinate on diagram
	 */
	public Calendar dateForAbscissa(int x, Calendar startDate, Calendar endDate) {
		int hWidth = mDiagramProperties.getTrackHeaderWidth();
		// Points inside the track header have no date and yield null.
		if (x < hWidth)
			return null;
		// Inverse of abscissaForDate. For example, header 100, width 1100 and x = 600 over a
		// 1-hour window give 0.5 × 3,600,000 = 1,800,000 ms after the start.
		long dateInMillis = (long) (((double) (x - hWidth))
				/ Math.abs(mMatchUtil.getMonitorArea().width - hWidth) * (endDate
				.getTimeInMillis() - startDate.getTimeInMillis()));
		Calendar result = (Calendar) startDate.clone();
		// Adds whole seconds and then the remaining milliseconds. Calendar.add takes an int, and
		// an int of milliseconds covers only about 24.8 days, while an int of seconds reaches
		// decades.
		if (dateInMillis >= 1000) {
			int seconds = (int) (dateInMillis / 1000);
			int remainderMillis = (int) (dateInMillis % 1000);
			result.add(Calendar.SECOND, seconds);
			if (remainderMillis > 0)
				result.add(Calendar.MILLISECOND, remainderMillis);
		} else {
			result.add(Calendar.MILLISECOND, (int) dateInMillis);
		}
		return result;
	}

	/**
	 * Both getters return the live Calendar objects, so changing them moves the diagram's window.
	 */
	public Calendar getCurrentStartDate() {
		return mStartDate;
	}

	public Calendar getCurrentEndDate() {
		return mEndDate;
	}

	/**
	 * Handles scroll events
	 */
	public void processHScrollBarEvent() {
		if (logger.isDebugEnabled()){
			logger.debug("processHScrollBarEvent CALLED. Selection: {}/{}", hScrollBar.getSelection(), hScrollBar.getMaximum());
		}
		if (hScrollBar == null)
			return;
		ScalerStep scalerStep = mScaler.getCurrentScalerStep();
		if (scalerStep == null)
			return;
		// Returns when neither the selection nor the maximum changed, for example after
		// refreshScale has just stored the centred position.
		if (hScrollBar.getSelection() == mLastSelection && mLastMax == hScrollBar.getMaximum())
			return;
		long viewPortDiff = mEndDate.getTimeInMillis()
				- mStartDate.getTimeInMillis();
		// Delta in scrollbar increments; negative means scrolling left.
		int diff = hScrollBar.getSelection() - mLastSelection;
		// With a finer step, the start moves by diff × that step. Without one, the start moves by
		// diff × window / mSteps milliseconds, which is 180,000 ms per increment for a 1-hour
		// window and 20 steps.
		if (mScaler.hasNextScalerStep()) {
			ScalerStep nextStep;
			Calendar leftDate;
			switch (mDiagramProperties.getScrollPolicy()) {
			case NOT_ALIGNED:
				// For example, a next step of 1 hour and diff 3 move the start 3 hours later.
				mStartDate.add(mScaler.getNextScalerStep().getType(), diff
						* mScaler.getNextScalerStep().getLongitude());
				break;
			default:
				nextStep = mScaler.getNextScalerStep();
				// If the start already sits on a next-step boundary, it shifts by diff steps. If
				// not, scrolling left only snaps back to the boundary, whatever the delta, and
				// scrolling right moves diff steps from that boundary. For example, start 10:20
				// with 1-hour steps goes to 10:00 for diff −2 and to 12:00 for diff +2.
				leftDate = getLeftAlignedStartDate(mStartDate, nextStep);
				if (mStartDate.compareTo(leftDate) == 0)
					mStartDate.add(mScaler.getNextScalerStep().getType(), diff
							* mScaler.getNextScalerStep().getLongitude());
				else {
					if (diff < 0)
						mStartDate = leftDate;
					else {
						leftDate.add(mScaler.getNextScalerStep().getType(),
								diff
										* mScaler.getNextScalerStep()
												.getLongitude());
						mStartDate = leftDate;
					}
				}
			}
		} else {
			//Calculate duration of each scrollbar event in the diagram
			long increment = diff * viewPortDiff / mSteps;
			if(logger.isDebugEnabled()) {
				logger.debug("Computed increment(sec or millis): {}, selection: {}/{}, scaler type: {}",
						increment,
						hScrollBar.getSelection(),
						hScrollBar.getMaximum(),
						scalerStep.getType());
			}
			//Add milliseconds to the current date.
			addMillisToDate(mStartDate, increment);
		}
		// The end is always rebuilt from the new start, so the window length stays one current
		// scaler step.
		mEndDate = (Calendar) mStartDate.clone();
		mEndDate.add(scalerStep.getType(), scalerStep.getLongitude());
		// Only the selection is stored here; mLastMax keeps the value from the last refreshScale.
		mLastSelection = hScrollBar.getSelection();
		if(logger.isDebugEnabled()) logger.debug("SCROLL EVENT. "
				+ "StartDate: {}, endDate: {}",
				dateFormat.format(mStartDate.getTime()),
				dateFormat.format(mEndDate.getTime()));
	}

	/**
	 * Calendar.add accepts only int, so larger amounts go in Integer.MAX_VALUE or MIN_VALUE
	 * chunks. For example, 3,000,000,000 ms is added as 2,147,483,647 and then 852,516,353.
	 */
	public static void addMillisToDate(Calendar date, long millis) {
		if (millis > 0) {
			while (millis > Integer.MAX_VALUE) {
				date.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
				millis = millis - ((long) Integer.MAX_VALUE);
			}
		} else {
			while (millis < Integer.MIN_VALUE) {
				date.add(Calendar.MILLISECOND, Integer.MIN_VALUE);
				millis = millis - ((long) Integer.MIN_VALUE);
			}
		}
		date.add(Calendar.MILLISECOND, (int) millis);
	}

	/**
	 * Frees used resources
	 */
	public void dispose() {
		// mMatchUtil and the listener list are final and stay referenced. refreshHScrollbar
		// returns early once hScrollBar is null.
		mScaler = null;
		hScrollBar = null;
		mDiagramProperties = null;
	}
	
	/**
	 * Notifies all HScrollBar listeners (called before scroll event processing).
	 */
	public void notifyHScrollBarListenersBefore() {
		// The TimeSpan wraps the live start and end calendars, so listeners see the window as it
		// is at call time.
		TimeSpan timeSpan = new TimeSpan(getCurrentStartDate(), getCurrentEndDate());
		synchronized (mHScrollBarListeners) {
			for (DiagramEventListener scrollBarListener : mHScrollBarListeners) 
				scrollBarListener.beforeScroll(timeSpan);
		}
	}
	
	/**
	 * Notifies all HScrollBar listeners (called after scroll event processing).
	 */
	public void notifyHScrollBarListenersAfter() {
		TimeSpan timeSpan = new TimeSpan(getCurrentStartDate(), getCurrentEndDate());
		synchronized (mHScrollBarListeners){
			for (DiagramEventListener scrollBarListener : mHScrollBarListeners) 
				scrollBarListener.afterScroll(timeSpan);
		}
	}
	
	public void refreshHScrollbar() {
		if (hScrollBar == null)
			return;
		ScalerStep scalerStep = mScaler.getCurrentScalerStep();
		if (scalerStep == null)
			return;
		//Prepare middle date
		Calendar middleDate = (Calendar) mStartDate.clone();
		// The window length and its midpoint are the centre of the range the scrollbar covers.
		final long viewPortDiff = mEndDate.getTimeInMillis() - mStartDate.getTimeInMillis();
		middleDate.setTimeInMillis(viewPortDiff/2L + mStartDate.getTimeInMillis());
		//Prepare range for scale steps
		Calendar[] range = getScrollBarRange(middleDate);
		//Diff between max(right) and min(left) dates of range in millis
		long rangeDiff = range[1].getTimeInMillis() - range[0].getTimeInMillis();
		if(logger.isDebugEnabled()) logger.debug("Diff between max and min dates of range(millis): {}, viewPort: {}", rangeDiff, viewPortDiff);
		//Calculate step for scrollbar slider in milliseconds
		long stepLengthMillis = viewPortDiff/mSteps;
		//Calculate number of full increments of scrollbar slider
		int numberOfIncrements = ((int) ((rangeDiff - viewPortDiff) / stepLengthMillis)) + 1;
		// Maximum is the number of step-sized positions the window can take inside the range, plus
		// one, and the slider is then centred. For example, a ±5-day range, a 1-day window and 24
		// steps give a 1-hour step: (10 − 1) × 24 + 1 = 217, so with minimum 0 the selection
		// becomes 108. The window must be at least mSteps milliseconds long, or the step length is
		// zero.
		if(logger.isDebugEnabled()) logger.debug("Max number of increments: {}, step(millis): {}", numberOfIncrements, stepLengthMillis);
		//Set maximum
		if (numberOfIncrements > hScrollBar.getMinimum())
			hScrollBar.setMaximum(numberOfIncrements);
		else
			hScrollBar.setMaximum(hScrollBar.getMinimum() + 1);
		//Set slider to center
		hScrollBar.setSelection((hScrollBar.getMaximum() - hScrollBar.getMinimum())/2 + hScrollBar.getMinimum());
		//Finish refreshing
		if(logger.isTraceEnabled()) logger.trace("Scale scrollbar position. Sel/Max: {}/{}", hScrollBar.getSelection(), hScrollBar.getMaximum());
	}

	/**
	 * Returns closest previous date for specific scaler step
	 */
	public static Calendar getLeftAlignedStartDate(final Calendar currentDate,
			final ScalerStep scalerStep) {
		// Picks a generator by the step's Calendar field; DAY_* fields share one generator, and so
		// do the week fields and the hour fields.
		ScaleGenerator scaleGenerator = null;
		switch (scalerStep.getType()) {
		case Calendar.MONTH:
			scaleGenerator = new MonthScaleGenerator();
			break;
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_WEEK:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK_IN_MONTH:
			scaleGenerator = new DayScaleGenerator();
			break;
		case Calendar.WEEK_OF_MONTH:
		case Calendar.WEEK_OF_YEAR:
			scaleGenerator = new WeekScaleGenerator();
			break;
		case Calendar.HOUR_OF_DAY:
		case Calendar.HOUR:
			scaleGenerator = new HourScaleGenerator();
			break;
		case Calendar.MINUTE:
			scaleGenerator = new MinuteScaleGenerator();
			break;
		case Calendar.SECOND:
			scaleGenerator = new SecondScaleGenerator();
			break;
		case Calendar.MILLISECOND:
			scaleGenerator = new MilliSecondScaleGenerator();
			break;
		case Calendar.YEAR:
			scaleGenerator = new YearScaleGenerator();
			break;
		default:
			break;
		}
		if (scaleGenerator != null) {
			// The date is passed as both range start and end, and the generator's current date is
			// returned. Any field not listed returns the input object unchanged.
			scaleGenerator.initialize(currentDate, currentDate);
			return scaleGenerator.currentDate();
		}
		return currentDate;
	}

	/**
	 * Returns closest date for specific scaler step
	 */
	public static Calendar roundDate(Calendar currentDate,
			final ScalerStep scalerStep) {
		// Uses the same field-to-generator mapping as getLeftAlignedStartDate.
		ScaleGenerator scaleGenerator = null;
		switch (scalerStep.getType()) {
		case Calendar.MONTH:
			scaleGenerator = new MonthScaleGenerator();
			break;
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_WEEK:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK_IN_MONTH:
			scaleGenerator = new DayScaleGenerator();
			break;
		case Calendar.WEEK_OF_MONTH:
		case Calendar.WEEK_OF_YEAR:
			scaleGenerator = new WeekScaleGenerator();
			break;
		case Calendar.HOUR_OF_DAY:
		case Calendar.HOUR:
			scaleGenerator = new HourScaleGenerator();
			break;
		case Calendar.MINUTE:
			scaleGenerator = new MinuteScaleGenerator();
			break;
		case Calendar.SECOND:
			scaleGenerator = new SecondScaleGenerator();
			break;
		case Calendar.MILLISECOND:
			scaleGenerator = new MilliSecondScaleGenerator();
			break;
		case Calendar.YEAR:
			scaleGenerator = new YearScaleGenerator();
			break;
		default:
			break;
		}
		if (scaleGenerator != null) {
			scaleGenerator.initialize(currentDate, currentDate);
			Calendar prev = scaleGenerator.currentDate();
			Calendar next = scaleGenerator.nextDate();
			long diff1 = Math.abs(currentDate.getTimeInMillis() - prev.getTimeInMillis());
			long diff2 = Math.abs(currentDate.getTimeInMillis() - next.getTimeInMillis());
			// Returns whichever of the generator's current and next dates is nearer, and a tie
			// goes to the next one. For example, 10:30 between 10:00 and 11:00 gives 11:00.
			if(diff1 < diff2)
				return prev;
			return next;
		}
		return currentDate;
	}
	
	/**
	 * Returns start and end dates of range for scrollbar
	 */
	private Calendar[] getScrollBarRange(final Calendar origin) {
		// Relies on a current scaler step, which refreshHScrollbar has already checked.
		ScalerStep currentStep = mScaler.getCurrentScalerStep();
		ScalerStep prevStep = mScaler.getPreviousScalerStep();
		//Init dates
		Calendar leftDate = (Calendar) origin.clone();
		Calendar rightDate = (Calendar) origin.clone();
		//Add(subtract) interval
		if(prevStep == null){
			leftDate.add(currentStep.getType(), -5);
			rightDate.add(currentStep.getType(), 5);
		} else {
			leftDate.add(prevStep.getType(), -prevStep.getLongitude());
			rightDate.add(currentStep.getType(), prevStep.getLongitude());
		}
		return new Calendar[]{leftDate, rightDate};
	}

}
