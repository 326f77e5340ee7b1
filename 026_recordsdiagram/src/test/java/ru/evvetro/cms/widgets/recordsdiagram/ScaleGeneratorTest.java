/*
 * For each of Scaler's six steps, from "1 w" to "1 min", it spans one step from a start that has
 * seconds and milliseconds, then initializes the finer generator named in LEVELS. It checks the
 * first two ticks, the tick count up to nextDate's null, that the last tick passes the end, and
 * ScaleProcessor's left-aligned start. Using UTC with Monday as the first day keeps the results
 * independent of the machine's settings.
 */
package ru.evvetro.cms.widgets.recordsdiagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.HourScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MinuteScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.ScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.SecondScaleGenerator;

public class ScaleGeneratorTest {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** Per zoom level (1 w .. 1 min): the fine scale, its first and second tick, the number of ticks, the left-aligned start. */
	private static final Object[][] LEVELS = {
			{ new HourScaleGenerator(), "03-12 00:00:00", "03-12 12:00:00", 16, "03-11 00:00:00" },
			{ new HourScaleGenerator(), "03-12 10:00:00", "03-12 11:00:00", 26, "03-12 00:00:00" },
			{ new MinuteScaleGenerator(), "03-12 10:30:00", "03-12 10:45:00", 26, "03-12 10:00:00" },
			{ new MinuteScaleGenerator(), "03-12 10:35:00", "03-12 10:40:00", 14, "03-12 10:00:00" },
			{ new SecondScaleGenerator(), "03-12 10:37:00", "03-12 10:37:30", 22, "03-12 10:37:00" },
			{ new SecondScaleGenerator(), "03-12 10:37:25", "03-12 10:37:30", 14, "03-12 10:37:00" } };

	@Test
	public void ticksForTheSpanOfEachZoomLevel() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		format.setTimeZone(UTC);
		Calendar start = Calendar.getInstance(UTC);
		start.setFirstDayOfWeek(Calendar.MONDAY);
		start.clear();
		start.set(2024, Calendar.MARCH, 12, 10, 37, 25);
		start.set(Calendar.MILLISECOND, 300);
		// A Scaler without a diagram is enough, since getScalerSteps only reads the step list.
		List<ScalerStep> steps = new Scaler(null).getScalerSteps();
		assertEquals(LEVELS.length, steps.size());
		for (int i = 0; i < LEVELS.length; i++) {
			Calendar end = (Calendar) start.clone();
			end.add(steps.get(i).getType(), steps.get(i).getLongitude());
			ScaleGenerator generator = (ScaleGenerator) LEVELS[i][0];
			// For "6 h": 360 minutes / 5 = 72 is too many, while 360 / 15 = 24 fits, so 10:37:25.3
			// rounds down to 10:30.
			generator.initialize(start, end);
			String label = steps.get(i).getLabel();
			assertEquals(label, LEVELS[i][1], format.format(generator.currentDate().getTime()));
			assertEquals(label, LEVELS[i][2], format.format(generator.peekNextDate().getTime()));
			// The first tick counts; for "6 h", 10:30 to 16:45 is 25 quarter hours, which gives 26
			// ticks.
			int ticks = 1;
			Calendar last = generator.currentDate();
			// last is updated only after a non-null tick, so it ends as the final tick returned.
			for (Calendar tick; (tick = generator.nextDate()) != null; last = tick) {
				ticks++;
			}
			assertEquals(label, LEVELS[i][3], ticks);
			assertTrue(label, last.after(end));
			assertEquals(label, LEVELS[i][4], format.format(ScaleProcessor.getLeftAlignedStartDate(start, steps.get(i)).getTime()));
		}
		// The test expects the "1 h" step to round 10:37:25.3 up to 11:00, and the "1 d" step to
		// round it to midnight.
		assertEquals("03-12 11:00:00", format.format(ScaleProcessor.roundDate(start, steps.get(3)).getTime()));
		assertEquals("03-12 00:00:00", format.format(ScaleProcessor.roundDate(start, steps.get(1)).getTime()));
	}
}
