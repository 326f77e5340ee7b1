/*
 * Ticks every day, captioned by the day number; the extended caption adds the weekday and full
 * date.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class DayScaleGenerator extends ScaleGenerator {

	public DayScaleGenerator() {
		super(Calendar.DAY_OF_MONTH, 86400000L, new int[] { 1 }, "dd", "EEE dd.MM.yyyy");
	}
}
