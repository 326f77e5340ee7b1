/*
 * Draws a 7 by 7 grid whose first row holds week day names, starting at the calendar's first day
 * of week, and whose later cells hold consecutive days from getFirstVisibleDate. A day cell gets
 * the bold font only when the month event's origin equals the first visible day and its entry in
 * the bold map is set. The bold font is derived lazily from the current font and owned here: it is
 * disposed on setFont and on dispose.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.CalendarSettings;
import ru.evvetro.cms.ui.calendar.MonthEvent;

/**
 * The days of the calendar's month: a row of week day names over 6 weeks ({@link MonthEvent#NUM_DAYS} days from
 * {@link #getFirstVisibleDate}). Days with records (the bold map of the last month event) are drawn bold; a click
 * picks the day and asks the owner to hide.
 */
public class SWTDayChooser extends CalendarGrid {
	private AboutToHideListener aboutToHideListener;
	private MonthEvent monthEvent;
	private Font boldFont;

	public SWTDayChooser(Composite parent, int style, Calendar calendar, Locale locale) {
		super(parent, style, calendar, locale, 7, 7);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (boldFont != null) boldFont.dispose();
			}
		});
	}

	/** The first day shown: the start of the week that holds the 1st of the calendar's month. */
	public static Calendar getFirstVisibleDate(Calendar calendar) {
		// Cloned so the shared calendar is not moved.
		Calendar first = (Calendar) calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to the week start: a 1st on Wednesday (4) with Monday (2) first gives (4 - 2
		// + 7) % 7 = 2 days back; the +7 keeps the result non-negative.
		first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7));
		return first;
	}

	public void setMonth(int month) {
		// Going through setField keeps the day within the new month and fires the change.
		setField(Calendar.MONTH, month);
	}

	public void setMonthEvent(MonthEvent monthEvent) {
		this.monthEvent = monthEvent;
	}

	public void setAboutToHideListener(AboutToHideListener listener) {
		this.aboutToHideListener = listener;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The bold font was derived from the old font, so it is dropped and rebuilt on the next
		// paint.
		if (boldFont != null) boldFont.dispose();
		boldFont = null;
	}

	@Override
	protected String widestText() {
		// Only measured, to size the cells.
		return "Www";
	}

	@Override
	protected void paint(GC gc) {
		// The short names are indexed by the Calendar day constants 1 to 7.
		String[] names = new DateFormatSymbols(locale).getShortWeekdays();
		Calendar day = getFirstVisibleDate(calendar);
		Calendar today = Calendar.getInstance();
		// A bold map made for another month is ignored, since its origin would not match the first
		// visible day.
		boolean bold = monthEvent != null && isSameDay(monthEvent.getOriginDate(), day);
		for (int i = 0; i < 7; i++) {
			// Maps column i to a day constant: with Monday (2) first, column 0 gives 2 and column
			// 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
			drawCell(gc, i, names[(day.getFirstDayOfWeek() - 1 + i) % 7 + 1], CalendarSettings.CAPTION_BG_COLOR,
					CalendarSettings.INACTIVE_SEL_FG_COLOR);
		}
		for (int i = 0; i < MonthEvent.NUM_DAYS; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			boolean selected = isSameDay(day, calendar);
			// The font is set for every cell because the previous cell may have left the bold one
			// in the GC.
			gc.setFont(bold && monthEvent.getBoldDaysMap()[i] ? getBoldFont() : getFont());
			drawCell(gc, i + 7, String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
					selected ? CalendarSettings.ACTIVE_SEL_BG_COLOR : null,
					selected ? CalendarSettings.ACTIVE_SEL_FG_COLOR
							: day.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ? CalendarSettings.OTHER_MONTH_COLOR
									: CalendarSettings.INACTIVE_SEL_FG_COLOR);
			if (isSameDay(day, today)) {
				Rectangle r = getCellBounds(i + 7);
				gc.setForeground(CalendarSettings.NOW_BG_COLOR);
				// drawRectangle covers width + 1 pixels, so 1 is taken off to keep the outline
				// inside the cell.
				gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
	}

	@Override
	protected void cellSelected(int index) {
		// Clicks on the name row pick nothing.
		if (index < 7) return;
		Calendar day = getFirstVisibleDate(calendar);
		// Cell 7 is the first visible day; cell 7 + k is k days later.
		day.add(Calendar.DAY_OF_MONTH, index - 7);
		// Setting year, month and day together leaves the time of day as it was.
		calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		fireDateChanged();
		if (aboutToHideListener != null) aboutToHideListener.needToHide();
	}

	private Font getBoldFont() {
		if (boldFont == null) {
			FontData[] data = getFont().getFontData();
			// Each FontData is switched to bold before the font is made from them.
			for (FontData d : data) d.setStyle(SWT.BOLD);
			boldFont = new Font(getDisplay(), data);
		}
		return boldFont;
	}

	/**
	 * Two dates match when both year and day of year are equal, whatever the time of day.
	 */
	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
