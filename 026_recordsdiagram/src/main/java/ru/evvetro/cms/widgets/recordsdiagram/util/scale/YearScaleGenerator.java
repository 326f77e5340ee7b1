/*
 * Ticks every 1 or 10 years, with a year counted as 365 days; a 30-year span picks 10.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class YearScaleGenerator extends ScaleGenerator {

	public YearScaleGenerator() {
		super(Calendar.YEAR, 365L * 86400000L, new int[] { 1, 10 }, "yyyy", "yyyy");
	}
}
