/*
 * Shows short month names in the locale in 3 columns and 4 rows, highlighting the calendar's month
 * and outlining the current month only when the calendar is in the current year. A click sets
 * MONTH through setField, so the day is clamped to the new month and the date change is announced,
 * and only then is the MonthChooserListener told.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.CalendarSettings;

/**
 * The 12 months of the calendar's year; a click picks the month and tells the {@link MonthChooserListener}.
 */
public class SWTMonthChooser extends CalendarGrid {
	/**
	 * Carries no data; a listener reads the shared calendar for the chosen month.
	 */
	public interface MonthChooserListener {
		void monthChosen();
	}

	private MonthChooserListener monthChooserListener;

	public SWTMonthChooser(Composite parent, int style, Calendar calendar, Locale locale) {
		super(parent, style, calendar, locale, 3, 4);
	}

	public void setYear(int year) {
		// The day is clamped too: 29 February moved to a non-leap year becomes 28 February.
		setField(Calendar.YEAR, year);
	}

	public void setMonthChooserListener(MonthChooserListener listener) {
		this.monthChooserListener = listener;
	}

	@Override
	protected String widestText() {
		return "Wwwww";
	}

	@Override
	protected void paint(GC gc) {
		// These names are indexed from 0 like the Calendar month constants, so names[i] names
		// month i.
		String[] names = new DateFormatSymbols(locale).getShortMonths();
		Calendar now = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			boolean selected = i == calendar.get(Calendar.MONTH);
			drawCell(gc, i, names[i], selected ? CalendarSettings.ACTIVE_SEL_BG_COLOR : null,
					selected ? CalendarSettings.ACTIVE_SEL_FG_COLOR : CalendarSettings.INACTIVE_SEL_FG_COLOR);
			if (i == now.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				Rectangle r = getCellBounds(i);
				gc.setForeground(CalendarSettings.NOW_BG_COLOR);
				gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
	}

	@Override
	protected void cellSelected(int index) {
		// The index is row * 3 + column, so row 1, column 0 gives 3, April.
		setField(Calendar.MONTH, index);
		if (monthChooserListener != null) monthChooserListener.monthChosen();
	}
}
