package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Generates the ticks of one time unit for a period: the first tick is the start date rounded down
 * to the unit, the next ones follow by a multiple of the unit chosen so that the period holds at most
 * {@link #MAX_TICKS} ticks. Ticks are generated up to the first one after the end date.
 */
public abstract class ScaleGenerator {

	public static final int MAX_TICKS = 24;

	/** Fields from the largest to the smallest, to round a date down. */
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
			Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

	private final int mField;
	private final long mUnitMillis;
	private final int[] mMultiples;
	private final SimpleDateFormat mCaptionFormat;
	private final SimpleDateFormat mExtendedCaptionFormat;

	protected int pAmount = 1;
	private Calendar mCurrent;
	private Calendar mEnd;

	protected ScaleGenerator(int field, long unitMillis, int[] multiples, String caption, String extendedCaption) {
		mField = field;
		mUnitMillis = unitMillis;
		mMultiples = multiples;
		mCaptionFormat = new SimpleDateFormat(caption);
		mExtendedCaptionFormat = new SimpleDateFormat(extendedCaption);
	}

	public void initialize(Calendar startDate, Calendar endDate) {
		long span = endDate.getTimeInMillis() - startDate.getTimeInMillis();
		// Falls back to the largest multiple when none keeps the ticks within MAX_TICKS. For a
		// two-day span in hours, 48 / 1 = 48 is too many and 48 / 3 = 16 fits, so the step is 3.
		pAmount = mMultiples[mMultiples.length - 1];
		for (int multiple : mMultiples) {
			// Integer division: a span of 24.9 units counts as 24 and passes.
			if (span / (mUnitMillis * multiple) <= MAX_TICKS) {
				pAmount = multiple;
				break;
			}
		}
		mCurrent = (Calendar) startDate.clone();
		// truncate rounds to pAmount, so it must run after the step is chosen.
		truncate(mCurrent);
		mEnd = (Calendar) endDate.clone();
		// Captions use the time zone of the dates, not the default one.
		mCaptionFormat.setTimeZone(mCurrent.getTimeZone());
		mExtendedCaptionFormat.setTimeZone(mCurrent.getTimeZone());
	}

	public Calendar currentDate() {
		return (Calendar) mCurrent.clone();
	}

	/** Moves to the next tick. @return it, or {@code null} when the current tick is past the end date */
	public Calendar nextDate() {
		// null only once the current tick is past the end, so the last tick returned is the first
		// one at or after the end date.
		if (mCurrent.after(mEnd)) {
			return null;
		}
		// add carries into larger fields: 23 h plus 3 gives 02 h of the next day.
		mCurrent.add(mField, pAmount);
		return currentDate();
	}

	public Calendar peekNextDate() {
		Calendar next = currentDate();
		next.add(mField, pAmount);
		return next;
	}

	public String getCaptionForCurrentDate() {
		return mCaptionFormat.format(mCurrent.getTime());
	}

	public String getExtendedCaptionForCurrentDate() {
		return mExtendedCaptionFormat.format(mCurrent.getTime());
	}

	/** Rounds the date down to a multiple of the unit. */
	protected void truncate(Calendar date) {
		boolean below = false;
		// Fields above mField are kept, mField is rounded, and the fields below are reset to their
		// minimum.
		for (int field : FIELDS) {
			int min = date.getActualMinimum(field);
			if (below) {
				date.set(field, min);
			} else if (field == mField) {
				int value = date.get(field);
				// Rounds relative to the field's minimum. Hour 14 with a step of 6 gives 14 - 14 %
				// 6 = 12, and day 17 with a step of 1 stays 17.
				date.set(field, value - (value - min) % pAmount);
				below = true;
			}
		}
		// Calendar.set is lazy, so this forces the date to be recomputed from the fields just set.
		date.getTimeInMillis();
	}
}
