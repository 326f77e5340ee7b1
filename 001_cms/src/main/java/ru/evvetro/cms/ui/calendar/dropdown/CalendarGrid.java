/*
 * Splits the canvas area into cols by rows equal cells, numbered row by row, and leaves painting
 * and click handling of cells to subclasses. The Calendar is held by reference, not copied, so
 * setField and subclasses change the caller's object, redraw, and report it to the one
 * SWTCalendarListener. The preferred size is taken from the subclass's widestText sample.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ru.evvetro.cms.design.CalendarSettings;

/**
 * A grid of text cells over the calendar shared with {@link SWTCalendar}: the base of the day and month choosers.
 */
abstract class CalendarGrid extends Canvas {
	protected Calendar calendar;
	protected Locale locale;
	private SWTCalendarListener calendarListener;
	private final int cols, rows;

	CalendarGrid(Composite parent, int style, Calendar calendar, Locale locale, int cols, int rows) {
		// Double buffering keeps the whole-grid repaint done on each date change from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.calendar = calendar;
		this.locale = locale;
		this.cols = cols;
		this.rows = rows;
		setBackground(CalendarSettings.DATE_PICKER_BG_COLOR);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Paint) {
					paint(e.gc);
				} else if (e.button == 1) {
					Point cell = getCellSize();
					// Integer division can give col == cols for clicks in the leftover pixels at
					// the right edge: width 100 with 7 columns gives cells of 14, and x 99 maps to
					// column 7, which the next line drops.
					int col = e.x / cell.x, row = e.y / cell.y;
					if (col < cols && row < rows) cellSelected(row * cols + col);
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseDown, listener);
	}

	protected abstract void paint(GC gc);

	protected abstract void cellSelected(int index);

	/** A text as wide as the widest cell text. */
	protected abstract String widestText();

	private Point getCellSize() {
		Point size = getSize();
		// The floor of 1 pixel keeps the division in the click handler from dividing by zero when
		// the widget is smaller than its cell count.
		return new Point(Math.max(1, size.x / cols), Math.max(1, size.y / rows));
	}

	protected Rectangle getCellBounds(int index) {
		Point cell = getCellSize();
		// With 7 columns, index 9 lands in column 2 of row 1.
		return new Rectangle(index % cols * cell.x, index / cols * cell.y, cell.x, cell.y);
	}

	protected void drawCell(GC gc, int index, String text, Color bg, Color fg) {
		Rectangle r = getCellBounds(index);
		// A null background leaves the canvas background showing.
		if (bg != null) {
			gc.setBackground(bg);
			gc.fillRectangle(r);
		}
		gc.setForeground(fg);
		Point t = gc.textExtent(text);
		// The text is centred in the cell and drawn transparently over whatever fill was done.
		gc.drawText(text, r.x + (r.width - t.x) / 2, r.y + (r.height - t.y) / 2, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A temporary GC is needed only to measure text and is disposed at once.
		GC gc = new GC(this);
		Point t = gc.textExtent(widestText());
		gc.dispose();
		// Each cell is the sample text plus 8 pixels of width and 6 of height; given hints are
		// used unchanged.
		return new Point(wHint == SWT.DEFAULT ? cols * (t.x + 8) : wHint, hHint == SWT.DEFAULT ? rows * (t.y + 6) : hHint);
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		redraw();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		redraw();
	}

	public void invalidate() {
		redraw();
	}

	public void setSWTCalendarListener(SWTCalendarListener listener) {
		this.calendarListener = listener;
	}

	/** Sets a field of the calendar, keeping its day of month within the new month. */
	protected void setField(int field, int value) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Moving to day 1 first stops an overflow: 31 January set to February would otherwise roll
		// into March; then the saved 31 is clamped to February's last day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(field, value);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		fireDateChanged();
	}

	protected void fireDateChanged() {
		redraw();
		if (calendarListener != null) {
			Event e = new Event();
			e.widget = this;
			e.display = getDisplay();
			// Listeners receive the live calendar object, so changes they make to it affect this
			// grid.
			e.data = calendar;
			calendarListener.dateChanged(new SWTCalendarEvent(e));
		}
	}
}
