/*
 * Ticks every 1, 3, 6 or 12 hours; a 48-hour span picks 3 (48/3 = 16).
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class HourScaleGenerator extends ScaleGenerator {

	public HourScaleGenerator() {
		super(Calendar.HOUR_OF_DAY, 3600000L, new int[] { 1, 3, 6, 12 }, "HH", "dd.MM.yyyy HH:mm");
	}
}
