/*
 * Ticks every 1 or 3 months, with a month counted as 30 days; a 3-year span picks 3.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class MonthScaleGenerator extends ScaleGenerator {

	public MonthScaleGenerator() {
		super(Calendar.MONTH, 30L * 86400000L, new int[] { 1, 3 }, "MMM", "MMMM yyyy");
	}
}
