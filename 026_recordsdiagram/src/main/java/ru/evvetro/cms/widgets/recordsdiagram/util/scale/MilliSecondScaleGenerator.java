/*
 * Ticks every 1, 10, 100 or 500 ms; a 2-second span picks 100 (2000/100 = 20).
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class MilliSecondScaleGenerator extends ScaleGenerator {

	public MilliSecondScaleGenerator() {
		super(Calendar.MILLISECOND, 1L, new int[] { 1, 10, 100, 500 }, "SSS", "HH:mm:ss.SSS");
	}
}
