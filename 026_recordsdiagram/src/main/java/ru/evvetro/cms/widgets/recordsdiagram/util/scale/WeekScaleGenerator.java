package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

/** Weeks begin on the first day of week of the date's calendar. */
public class WeekScaleGenerator extends ScaleGenerator {

	public WeekScaleGenerator() {
		// A week is 7 × 86400000 ms.
		super(Calendar.WEEK_OF_YEAR, 7 * 86400000L, new int[] { 1 }, "w", "dd.MM.yyyy");
	}

	@Override
	protected void truncate(Calendar date) {
		// The +7 keeps the remainder non-negative. With Monday first, a Sunday gives (1 - 2 + 7) %
		// 7 = 6 days back.
		date.add(Calendar.DAY_OF_MONTH, -((date.get(Calendar.DAY_OF_WEEK) - date.getFirstDayOfWeek() + 7) % 7));
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		// Forces the calendar to recompute its fields after the sets.
		date.getTimeInMillis();
	}
}
