/*
 * Keeps the value in a private Calendar and shows it through a strict locale DateFormat in a
 * single-line Text beside a column of two spinner buttons. Typed text is committed on Enter and on
 * focus loss; a spinner press commits first, then adds 1 or -1 to the field under the caret and
 * rewrites the text. Only the three fields in fields are copied from parsed text, so the rest of
 * the calendar keeps its value. SWT.Selection is sent for each spinner step and for a commit that
 * changed one of those fields; setSelection sends nothing.
 */
package ru.evvetro.cms.ui.calendar.textfield;

import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.design.CalendarSettings;
import ru.evvetro.cms.ui.button.CButton;

/**
 * A date (SWT.DATE) or time (SWT.TIME) input in the SWT.SHORT, SWT.MEDIUM or SWT.LONG format of the locale, with
 * spinner buttons that step the field under the caret. Sends SWT.Selection when the user changes the value.
 */
public class DateInputTextField extends Composite {
	private final Calendar calendar = Calendar.getInstance();
	private final DateFormat format;
	private final int[] fields;
	private final Text text;

	public DateInputTextField(Composite parent, int style) {
		// Border and scroll styles are stripped so the composite itself gets none of them.
		super(parent, style & ~(SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
		// With several length styles set, LONG wins over MEDIUM and MEDIUM over SHORT; with none
		// set, SHORT is used.
		int length = (style & SWT.LONG) != 0 ? DateFormat.LONG : (style & SWT.MEDIUM) != 0 ? DateFormat.MEDIUM : DateFormat.SHORT;
		boolean time = (style & SWT.TIME) != 0;
		format = time ? DateFormat.getTimeInstance(length) : DateFormat.getDateInstance(length);
		// Strict parsing rejects a day such as 32 instead of rolling it into the next month.
		format.setLenient(false);
		// A date input thus keeps the time of day from setSelection, and a time input keeps the
		// date.
		fields = time ? new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND }
				: new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		layout.horizontalSpacing = CalendarSettings.H_SPACING;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		text.setForeground(CalendarSettings.TEXT_INPUT_COLOR);
		text.setBackground(CalendarSettings.TEXT_INPUT_BG_COLOR);
		Listener commit = new Listener() {
			public void handleEvent(Event event) {
				commit();
			}
		};
		text.addListener(SWT.DefaultSelection, commit);
		text.addListener(SWT.FocusOut, commit);

		Composite spinner = new Composite(this, SWT.NONE);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		GridLayout spinnerLayout = new GridLayout(1, false);
		spinnerLayout.marginWidth = spinnerLayout.marginHeight = spinnerLayout.verticalSpacing = 0;
		spinner.setLayout(spinnerLayout);
		createSpinnerButton(spinner, CalendarSettings.getUpImage(), 1);
		createSpinnerButton(spinner, CalendarSettings.getDownImage(), -1);
		setSelection(calendar.getTime());
	}

	private void createSpinnerButton(Composite parent, Image image, final int step) {
		CButton button = new CButton(parent, SWT.PUSH);
		button.setImage(image);
		button.setBackground(CalendarSettings.SPINNER_BG_COLOR);
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The caret is saved because commit rewrites the text, which can move it.
				int caret = text.getCaretPosition();
				commit();
				text.setSelection(caret);
				// add carries over into higher fields: one more day on 31 January gives 1
				// February, one more minute at 10:59 gives 11:00.
				calendar.add(getCaretField(), step);
				text.setText(format.format(calendar.getTime()));
				text.setSelection(caret);
				notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** The calendar field under the caret; the last field of the input (day or minute) elsewhere. */
	private int getCaretField() {
		// The attributes mark which calendar field each character belongs to; formatting the
		// current value matches the text, which commit has just rewritten.
		AttributedCharacterIterator it = format.formatToCharacterIterator(calendar.getTime());
		// The caret is clamped to the last character, so a caret after "12:30" at position 5 reads
		// index 4, the minutes.
		it.setIndex(Math.max(0, Math.min(text.getCaretPosition(), it.getEndIndex() - 1)));
		for (Object key : it.getAttributes().keySet()) {
			// Fields with no calendar field report -1 and are skipped; a separator has no field
			// attribute, so it falls through to the default.
			if (key instanceof DateFormat.Field && ((DateFormat.Field) key).getCalendarField() >= 0) {
				return ((DateFormat.Field) key).getCalendarField();
			}
		}
		// A date input has YEAR first.
		return fields[0] == Calendar.YEAR ? Calendar.DAY_OF_MONTH : Calendar.MINUTE;
	}

	/** Takes the typed value into the date fields of this input, or restores the text if it does not parse. */
	private void commit() {
		Calendar parsed = Calendar.getInstance();
		try {
			parsed.setTime(format.parse(text.getText()));
		} catch (ParseException e) {
			// On a parse failure the last good value is shown again and no event is sent.
			text.setText(format.format(calendar.getTime()));
			return;
		}
		boolean changed = false;
		for (int field : fields) {
			// Changes are checked before copying so a commit that changes nothing sends no event.
			changed |= calendar.get(field) != parsed.get(field);
		}
		for (int field : fields) {
			calendar.set(field, parsed.get(field));
		}
		// The text is rewritten from the calendar so it always shows the stored value in the
		// format.
		text.setText(format.format(calendar.getTime()));
		if (changed) notifyListeners(SWT.Selection, new Event());
	}

	public Calendar getCalendar() {
		// A clone, so callers cannot change the stored value.
		return (Calendar) calendar.clone();
	}

	public void setSelection(Date date) {
		calendar.setTime(date);
		text.setText(format.format(date));
	}

	public void setSpacingColor(Color color) {
		// With zero margins the composite's own background shows only in the H_SPACING gap between
		// text and spinner.
		super.setBackground(color);
	}

	@Override
	public void setBackground(Color color) {
		// Background and foreground go to the text only; use setSpacingColor for the composite.
		text.setBackground(color);
	}

	@Override
	public void setForeground(Color color) {
		text.setForeground(color);
	}
}
