/*
 * Exercises the dropdown SWTCalendar and the MDCalendar date field. The test object is both the
 * calendar listener and the hide listener: dateChanged keeps a copy of every reported Calendar in
 * dates, needToHide counts hide requests, and assertLastDate checks the newest entry.
 * createCalendar runs before every test and sets a day-31 start date, so month moves must clamp
 * the day. The MDCalendar tests build their own field and drive it through its inner Text and
 * spinner button.
 */
package ru.evvetro.cms.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

import ru.evvetro.cms.ui.SwtTest;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.calendar.dropdown.AboutToHideListener;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendar;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendarEvent;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendarListener;
import ru.evvetro.cms.ui.calendar.dropdown.SWTDayChooser;
import ru.evvetro.cms.ui.calendar.dropdown.SWTMonthChooser;

public class CalendarTest extends SwtTest implements SWTCalendarListener, AboutToHideListener {
	private final List<Calendar> dates = new ArrayList<Calendar>();
	private int hides;
	private SWTCalendar calendar;

	@Override
	public void dateChanged(SWTCalendarEvent event) {
		// Cloning keeps each entry fixed even if the reported object changes later, so dates holds
		// one snapshot per event.
		dates.add((Calendar) ((Calendar) event.data).clone());
	}

	@Override
	public void needToHide() {
		hides++;
	}

	@Before
	public void createCalendar() {
		calendar = new SWTCalendar(shell, SWT.NONE);
		calendar.setCalendar(new GregorianCalendar(2023, Calendar.JANUARY, 31));
		calendar.addSWTCalendarListener(this);
		calendar.setAboutToHideListener(this);
		open(400, 400);
	}

	/**
	 * Compares by getTime(), so the reported date must match a midnight date to the millisecond.
	 */
	private void assertLastDate(int year, int month, int day) {
		Calendar last = dates.get(dates.size() - 1);
		assertEquals(new GregorianCalendar(year, month, day).getTime(), last.getTime());
	}

	@Test
	public void nextAndPreviousMoveByMonthKeepingTheDayInTheMonth() {
		// From day 31, next() must land on day 28 of the shorter month; two previous() calls then
		// keep 28, since nothing restores 31, and each move reports one date, three in all.
		calendar.next();
		assertLastDate(2023, Calendar.FEBRUARY, 28);
		calendar.previous();
		calendar.previous();
		assertLastDate(2022, Calendar.DECEMBER, 28);
		assertEquals(3, dates.size());
	}

	@Test
	public void clickOnADayPicksItAndAsksToHide() {
		calendar.next();
		SWTDayChooser days = find(calendar, SWTDayChooser.class);
		// The grid's first visible date must fall on the locale's first day of the week, so cell
		// columns line up with weekdays.
		Calendar first = SWTDayChooser.getFirstVisibleDate(calendar.getCalendar());
		assertEquals(first.getFirstDayOfWeek(), first.get(Calendar.DAY_OF_WEEK));
		// Cell index of the target day: whole days from the first visible date, rounded so a
		// daylight-saving hour does not cut a day, plus 7 for the first of the seven rows, which
		// holds no dates. Example: 17 days after the first visible date gives 24, column 24 % 7 =
		// 3, row 24 / 7 = 3.
		int index = 7 + (int) Math.round((new GregorianCalendar(2023, Calendar.FEBRUARY, 15).getTimeInMillis()
				- first.getTimeInMillis()) / 86400000.0);
		Rectangle size = days.getClientArea();
		// Clicks 2 px inside the cell's top-left corner, with the client area split into 7 columns
		// and 7 rows.
		click(days, index % 7 * size.width / 7 + 2, index / 7 * size.height / 7 + 2);
		assertLastDate(2023, Calendar.FEBRUARY, 15);
		// Picking a day must ask the dropdown to hide exactly once.
		assertEquals(1, hides);
	}

	@Test
	public void monthModeMovesByYearAndPicksAMonth() {
		Label header = find(calendar, Label.class);
		// A press on the first Label found in the calendar switches it from days to months.
		send(header, SWT.MouseDown, 1, 1);
		SWTMonthChooser months = find(calendar, SWTMonthChooser.class);
		assertTrue(months.isVisible());
		// In month mode next() moves a whole year and keeps month and day.
		calendar.next();
		assertLastDate(2024, Calendar.JANUARY, 31);
		Rectangle size = months.getClientArea();
		// The month grid is 3 columns by 4 rows; row 1, column 2 is cell 1 * 3 + 2 = 5, month
		// index 5.
		click(months, 2 * size.width / 3 + 2, 1 * size.height / 4 + 2); // 3 columns: June
		// That month has 30 days, so day 31 clamps to 30, and picking a month brings back the day
		// grid.
		assertLastDate(2024, Calendar.JUNE, 30);
		assertTrue(find(calendar, SWTDayChooser.class).isVisible());
	}

	@Test
	public void typedDateReachesMDCalendarAndBadTextIsRestored() {
		MDCalendar md = new MDCalendar(shell, SWT.DATE | SWT.MEDIUM);
		final List<Event> events = new ArrayList<Event>();
		md.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				events.add(e);
			}
		});
		Text text = find(md, Text.class);
		// Uses the default locale's MEDIUM style, the same style the field was built with, so the
		// typed text parses back; month 2 is zero-based, as md.getMonth() is.
		String typed = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2020, 2, 5).getTime());
		text.setText(typed);
		// DefaultSelection, the event Enter sends on a Text, makes the field parse the text and
		// fire one Selection.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(1, events.size());
		assertEquals(2020, md.getYear());
		assertEquals(2, md.getMonth());
		assertEquals(5, md.getDay());
		// Unparsable text must be replaced by the last valid date and fire no Selection.
		text.setText("no date");
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(typed, text.getText());
		assertEquals(1, events.size());
		// Typing never opens the dropdown, so no SWTCalendar exists inside the field.
		assertNull(find(md, SWTCalendar.class));
	}

	@Test
	public void typedEarlierDayInAShorterMonthKeepsTheTypedMonth() {
		MDCalendar md = new MDCalendar(shell, SWT.DATE | SWT.MEDIUM);
		// The current day is 31 and the typed month is shorter; the result must be exactly the
		// typed month and day, not clamped or rolled into another month.
		md.setCalendar(new GregorianCalendar(2023, Calendar.JANUARY, 31));
		Text text = find(md, Text.class);
		text.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2023, Calendar.FEBRUARY, 15).getTime()));
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(Calendar.FEBRUARY, md.getMonth());
		assertEquals(15, md.getDay());
	}

	@Test
	public void spinnerStepsTheFieldUnderTheCaretEachTime() {
		MDCalendar md = new MDCalendar(shell, SWT.DATE | SWT.MEDIUM);
		md.setCalendar(new GregorianCalendar(2023, Calendar.JANUARY, 15));
		open(300, 60);
		Text text = find(md, Text.class);
		// The caret position in the text picks which date field the spinner steps; here the day
		// digits.
		text.setSelection(text.getText().indexOf("15"));
		CButton up = find(md, CButton.class);
		// Each click on the first CButton found must step the day once, 15 to 17, without changing
		// the month.
		click(up, 1, 1);
		click(up, 1, 1);
		assertEquals(Calendar.JANUARY, md.getMonth());
		assertEquals(17, md.getDay());
	}
}
