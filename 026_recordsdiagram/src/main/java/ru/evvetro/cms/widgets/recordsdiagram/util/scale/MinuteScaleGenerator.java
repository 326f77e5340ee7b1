/*
 * Ticks every 1, 5, 15 or 30 minutes; a 1-hour span picks 5 (60/5 = 12).
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class MinuteScaleGenerator extends ScaleGenerator {

	public MinuteScaleGenerator() {
		super(Calendar.MINUTE, 60000L, new int[] { 1, 5, 15, 30 }, "mm", "HH:mm");
	}
}
