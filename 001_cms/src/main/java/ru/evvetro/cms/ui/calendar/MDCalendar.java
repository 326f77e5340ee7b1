/*
 * Date or time input widget: a composite holding a DateInputTextField and, with the drop-down date
 * style, a toggle button that opens a separate drop-down Shell containing an SWTCalendar. The
 * calendar field is the single current value. Text-field edits arrive through handleEvent and
 * merge only the date or only the time part, while picks in the drop-down arrive through
 * dateChanged and replace it whole. Both paths end in notifySelectionListeners, which fires
 * SWT.Selection on this composite with a copy of the value. widgetDisposed removes the listeners
 * and display filter added here and disposes the drop-down shell.
 */
package ru.evvetro.cms.ui.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.design.CalendarSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.calendar.dropdown.AboutToHideListener;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendar;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendarEvent;
import ru.evvetro.cms.ui.calendar.dropdown.SWTCalendarListener;
import ru.evvetro.cms.ui.calendar.textfield.DateInputTextField;

/**
 * <p>
 * Extends the composite and creates the calendar interface.
 * </p>
 * <p>
 * Supports the calendar styles SWT.DATE, SWT.TIME and SWT.DROP_DOWN
 * and the format styles SWT.SHORT, SWT.MEDIUM and SWT.LONG of the
 * {@link DateInputTextField}
 * </p>
 */

public class MDCalendar extends Composite implements SelectionListener, SWTCalendarListener, AboutToHideListener,
		Listener, DisposeListener {
	private static final Logger logger = LoggerFactory.getLogger(MDCalendar.class);

	private DateInputTextField dateInputTextField;
	private CButton dataPickerButton;
	/**
	 * Display-wide MouseDown filter, kept in a field so widgetDisposed can remove the same
	 * instance.
	 */
	private Listener globalMouseListener;
	/**
	 * Drop-down window; it exists only with the SWT.DROP_DOWN style, otherwise it stays null like
	 * the button and swtCalendar.
	 */
	private Shell dataPickerShell;
	private SWTCalendar swtCalendar;
	/**
	 * Current value; dateChanged and setCalendar replace it with a clone, and handleEvent
	 * overwrites part of it.
	 */
	private Calendar calendar;
	/**
	 * True until the drop-down has emitted a month event since it was last hidden; see
	 * showSWTCalendar.
	 */
	private boolean isFirst = true;

	/**
	 * <p>Constructs a new instance of this class given its parent
	 * and a style value describing its behavior and appearance.</p>
	 *
	 * @param parent a widget which will be the parent of the new instance (cannot be null)
	 * @param style  the style of widget to construct
	 * @see DateInputTextField
	 */
	public MDCalendar(Composite parent, int style) {
		// The style checks are static so they can run before super. The format is normalised
		// first, then the date/time bits, so SWT.DATE | SWT.TIME becomes SWT.DATE.
		super(parent, checkCalendarStyle(checkFormatStyle(style)));

		// The value starts at the current moment with seconds and milliseconds cleared. It must
		// exist before defineControls, which shows it in the text field and copies it into the
		// picker.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// defineLayout reads getStyle, so it needs the checked style from super; its column count
		// must match the controls that defineControls adds.
		defineLayout();
		defineControls(this);
		addDisposeListener(this);
	}

	/**
	 * Forces exactly one of SWT.DATE and SWT.TIME, falling back to SWT.DATE when none or both are
	 * set. For example, SWT.DATE | SWT.TIME | SWT.DROP_DOWN returns SWT.DATE | SWT.DROP_DOWN, and
	 * SWT.TIME | SWT.DROP_DOWN loses its drop-down bit.
	 */
	private static int checkCalendarStyle(int style) {
		int mask = SWT.DATE | SWT.TIME;
		int bits = style & mask;
		if (bits != SWT.DATE && bits != SWT.TIME) {
			/* invalid date|time style, default is SWT.DATE */
			style = (style & ~mask) | SWT.DATE;
			return style;
		}

		/* the time style has no drop down */
		if (bits == SWT.TIME && (style & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
			style &= ~SWT.DROP_DOWN;
		}
		return style;
	}

	/**
	 * Keeps the style only when exactly one of SWT.SHORT, SWT.MEDIUM and SWT.LONG is set;
	 * otherwise those bits are replaced, so SWT.SHORT | SWT.LONG becomes SWT.SHORT.
	 */
	private static int checkFormatStyle(int style) {
		int mask = SWT.SHORT | SWT.MEDIUM | SWT.LONG;
		int bits = style & mask;
		if (bits == SWT.SHORT || bits == SWT.MEDIUM || bits == SWT.LONG) {
			return style;
		}

		/* invalid format style, default is SWT.SHORT */
		style = (style & ~mask) | SWT.SHORT;
		return style;
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Zero-based, as with Calendar.MONTH: January is 0.
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 24-hour clock, 0 to 23.
	 */
	public int getHours() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSeconds() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * One column for the text field, plus one for the picker button with SWT.DATE | SWT.DROP_DOWN.
	 * SWT.TIME never gets a second column because checkCalendarStyle strips its drop-down bit.
	 */
	protected void defineLayout() {
		GridLayout gridLayout = new GridLayout(0, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 3;
		if ((getStyle() & SWT.DATE) == SWT.DATE) {
			gridLayout.numColumns++;
			if ((getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN)
				gridLayout.numColumns++;
		} else if ((getStyle() & SWT.TIME) == SWT.TIME) {
			gridLayout.numColumns++;
		}
		setLayout(gridLayout);
	}

	private void defineControls(Composite parent) {
		Composite field = createDateInputTextField(parent);
		// The text field takes all spare space, while the button keeps its preferred size and is
		// centred vertically.
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		field.setLayoutData(gridData);

		if ((getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
			Composite composite = createDatePickerButton(parent);
			GridData datePickerData = new GridData(GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
			composite.setLayoutData(datePickerData);
		}
	}

	private Composite createDateInputTextField(Composite parent) {
		// The field receives the checked style, and handleEvent and setCalendar read its SWT.DATE
		// or SWT.TIME bit back to decide which fields to copy.
		dateInputTextField = new DateInputTextField(parent, getStyle());
		dateInputTextField.setSelection(calendar.getTime());
		dateInputTextField.addListener(SWT.Selection, this);
		return dateInputTextField;
	}

	private Composite createDatePickerButton(Composite parent) {
		// A toggle, so its selection state mirrors whether the drop-down is open; showSWTCalendar
		// and needToHide keep the two in step.
		dataPickerButton = new CButton(parent, SWT.TOGGLE);
		dataPickerButton.setImage(CalendarSettings.getDatePickerImage());
		dataPickerButton.setBackground(CalendarSettings.TEXT_INPUT_BG_COLOR);

		// The picker exists only together with this button, so setMonthListener throws without
		// SWT.DROP_DOWN.
		createDataPickerShell();

		dataPickerButton.addSelectionListener(this);
		return dataPickerButton;
	}

	/**
	 * Override point for a custom picker. It must build on dataPickerShell, which
	 * createDataPickerShell assigns before calling this.
	 */
	protected SWTCalendar createSWTCalendar(Composite parent) {
		return new SWTCalendar(dataPickerShell, SWT.NONE);
	}

	private void createDataPickerShell() {
		// Owned by the top-level shell rather than by this composite, so widgetDisposed disposes
		// it explicitly.
		dataPickerShell = new Shell(getShell(), SWT.DROP_DOWN);
		dataPickerShell.setBackground(CalendarSettings.DATE_PICKER_BG_COLOR);
		dataPickerShell.setBackgroundMode(SWT.INHERIT_FORCE);
		swtCalendar = createSWTCalendar(dataPickerShell);
		// Starts from a copy of the current value; showSWTCalendar hands the current value over
		// again before each opening.
		swtCalendar.setCalendar((Calendar) calendar.clone());
		swtCalendar.addSWTCalendarListener(this);
		swtCalendar.setAboutToHideListener(this);
		dataPickerShell.setLayout(new FillLayout());
		dataPickerShell.pack();
		dataPickerShell.setVisible(false);

		dataPickerShell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
					needToHide();

					// Cancelling the traversal means the key only closes the drop-down and does
					// not move focus.
					event.detail = SWT.TRAVERSE_NONE;
					event.doit = false;
					break;
				}
			}
		});

		// hides the drop down on a mouse click outside of it and of its button
		globalMouseListener = new Listener() {
			// Runs for every mouse press on the display, so it returns early unless the drop-down
			// is open.
			public void handleEvent(Event event) {
				if (!dataPickerShell.isVisible())
					return;
				Point cursor = Display.getCurrent().getCursorLocation();
				Rectangle rect = dataPickerShell.getBounds();
				if (rect.contains(cursor))
					return;
				// Clicks on the button are left to widgetSelected. Otherwise needToHide would
				// clear the toggle first, and the click would then switch it back on and reopen
				// the drop-down.
				if (dataPickerButton != null) {
					// Button bounds are relative to its parent, so the display cursor point is
					// first converted into that parent's coordinates.
					cursor = dataPickerButton.getParent().toControl(cursor);
					if (dataPickerButton.getBounds().contains(cursor))
						return;
				}
				needToHide();
			}
		};
		getDisplay().addFilter(SWT.MouseDown, globalMouseListener);
	}

	/**
	 * Opens the drop-down at display coordinates x, y. It does nothing without a live picker or
	 * when the drop-down is already visible.
	 */
	private void showSWTCalendar(int x, int y)

	{
		if (swtCalendar == null)
			return;
		if (swtCalendar.isDisposed())
			return;
		if (dataPickerShell.isVisible())
			return;
		// Passes the current value again so that text-field edits made since the last opening show
		// up.
		swtCalendar.setCalendar(calendar);
		swtCalendar.reset();
		Point size = swtCalendar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		dataPickerShell.setBounds(x, y, size.x, size.y);
		dataPickerShell.setVisible(true);
		swtCalendar.setFocus();
		// Only the first opening after each hide emits the month event, and hideSWTCalendar sets
		// the flag back.
		if (isFirst) {
			swtCalendar.emitMonthEvent();
			isFirst = false;
		}
		dataPickerButton.setSelection(true);
	}

	private void hideSWTCalendar() {
		if (dataPickerShell == null)
			return;
		if (dataPickerShell.isVisible())
			dataPickerShell.setVisible(false);
		isFirst = true;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the picker button is handled, and its selection is the toggle state after the
		// click.
		if (e.widget.equals(dataPickerButton)) {
			if (dataPickerButton.getSelection()) {
				Rectangle rect = dataPickerButton.getBounds();
				Point absolutePos = toDisplay(rect.x, rect.y);
				// The button's bounds are relative to this composite, its parent. They are
				// converted to display coordinates, so the drop-down opens under the button's
				// bottom-left corner.
				showSWTCalendar(absolutePos.x, absolutePos.y + rect.height);
			} else {
				hideSWTCalendar();
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void dateChanged(SWTCalendarEvent e) {
		// e.data carries the picked Calendar. An identical moment is ignored so that no duplicate
		// Selection event fires.
		Calendar cal = (Calendar) e.data;
		if (cal.compareTo(calendar) == 0) {
			return;
		}
		// Stored as a copy, so later changes to the event's object do not alter the stored value.
		calendar = (Calendar) cal.clone();
		if (dateInputTextField != null) {
			dateInputTextField.setSelection(calendar.getTime());
		}
		notifySelectionListeners();
	}

	/**
	 * Shared close path for Escape and Return, the outside-click filter and the picker's hide
	 * request. It acts only while the toggle is on, so repeated calls do nothing.
	 */
	@Override
	public void needToHide() {
		if (dataPickerButton.getSelection()) {
			dataPickerButton.setSelection(false);
			hideSWTCalendar();
		}
	}

	/**
	 * Forwards to the picker; without SWT.DROP_DOWN there is no picker, and a RuntimeException is
	 * thrown.
	 */
	public void setMonthListener(MonthListener monthListener) {
		if (swtCalendar != null) {
			swtCalendar.setMonthListener(monthListener);
		} else {
			throw new RuntimeException("Data picker was not instantiated. Cannot listen month events");
		}
	}

	/**
	 * Copies only the part the text field edits: a date field changes year, month and day, a time
	 * field changes hours, minutes and seconds, and the rest stays. For example, a stored 14:30
	 * and a time field reading 09:15:00 give 09:15:00 on the same day.
	 */
	public void handleEvent(Event event) {
		if (event.widget.equals(dateInputTextField)) {
			switch (event.type) {
			case SWT.Selection:
				Calendar cal = dateInputTextField.getCalendar();

				if (logger.isTraceEnabled())
					logger.trace("IN Calendar: {}", new SimpleDateFormat().format(cal.getTime()));

				// A moment equal to the stored one means nothing changed, so no event fires.
				if (cal.compareTo(calendar) == 0) {
					return;
				}
				if ((dateInputTextField.getStyle() & SWT.DATE) == SWT.DATE) {
					calendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
					calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
					calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
				} else if ((dateInputTextField.getStyle() & SWT.TIME) == SWT.TIME) {
					calendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));
				}
				
				if (logger.isTraceEnabled())
					logger.trace("OUT Calendar: {}", new SimpleDateFormat().format(calendar.getTime()));
				
				notifySelectionListeners();
				break;
			}
		}

	}

	/**
	 * Listeners get a copy in event.data, so changing it does not alter the stored value.
	 */
	private void notifySelectionListeners() {
		Event modifyEvent = new Event();
		modifyEvent.widget = this;
		modifyEvent.display = getDisplay();
		modifyEvent.data = calendar.clone();
		modifyEvent.type = SWT.Selection;
		notifyListeners(SWT.Selection, modifyEvent);
	}

	/**
	 * Colours only the child controls; super is not called, so the composite's own background is
	 * not set here.
	 */
	@Override
	public void setBackground(Color color) {
		if (dateInputTextField != null) {
			dateInputTextField.setBackground(color);
		}
		if (dataPickerButton != null) {
			dataPickerButton.setBackground(color);
		}
	}

	public void setSpacingColor(Color color) {
		if (dateInputTextField != null) {
			dateInputTextField.setSpacingColor(color);
		}
	}

	@Override
	public void setForeground(Color color) {
		if (dateInputTextField != null) {
			dateInputTextField.setForeground(color);
		}
	}

	/**
	 * Replaces the stored value without firing Selection, and cal must not be null. With a text
	 * field, only the fields it shows are compared, so a date matching on year, month and day is
	 * ignored even if its time differs. Otherwise the whole value, time included, is copied and
	 * shown. The drop-down picks up the new value the next time it opens.
	 */
	public void setCalendar(Calendar cal) {
		if (dateInputTextField != null) {
			if ((dateInputTextField.getStyle() & SWT.DATE) == SWT.DATE) {
				if (calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
						&& calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
						&& calendar.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
					return;
				}
				calendar = (Calendar) cal.clone();
				dateInputTextField.setSelection(calendar.getTime());
			} else if ((dateInputTextField.getStyle() & SWT.TIME) == SWT.TIME) {
				if (calendar.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY)
						&& calendar.get(Calendar.MINUTE) == cal.get(Calendar.MINUTE)
						&& calendar.get(Calendar.SECOND) == cal.get(Calendar.SECOND)) {
					return;
				}
				calendar = (Calendar) cal.clone();
				dateInputTextField.setSelection(calendar.getTime());
			}
		} else {
			calendar = (Calendar) cal.clone();
		}
	}

	/**
	 * The display filter would otherwise keep running after disposal, and the drop-down shell
	 * belongs to the top-level shell, so both are cleaned up here together with this class's
	 * listeners.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) { // also when the view closes: SWT then calls no dispose() of its widgets
		if (dataPickerButton != null) {
			dataPickerButton.removeSelectionListener(this);
		}
		if (swtCalendar != null) {
			swtCalendar.removeSWTCalendarListener(this);
			swtCalendar.setMonthListener(null);
			swtCalendar.setAboutToHideListener(null);
		}
		if (dateInputTextField != null) {
			dateInputTextField.removeListener(SWT.Selection,this);
		}
		if (dataPickerShell != null) {
			getDisplay().removeFilter(SWT.MouseDown, globalMouseListener);
			dataPickerShell.dispose();
		}
	}

}
