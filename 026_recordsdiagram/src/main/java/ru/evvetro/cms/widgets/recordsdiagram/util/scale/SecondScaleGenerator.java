/*
 * Ticks every 1, 5, 15 or 30 seconds; a 10-minute span picks 30 (600/30 = 20).
 */
package ru.evvetro.cms.widgets.recordsdiagram.util.scale;

import java.util.Calendar;

public class SecondScaleGenerator extends ScaleGenerator {

	public SecondScaleGenerator() {
		super(Calendar.SECOND, 1000L, new int[] { 1, 5, 15, 30 }, "ss", "HH:mm:ss");
	}
}
