package ru.evvetro.cms.ui.calendar.dropdown;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Sent to {@link SWTCalendarListener}s when the date of a calendar chooser changes; {@code data} holds its Calendar.
 */
public class SWTCalendarEvent extends TypedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The widget, display and data are taken from the given SWT event.
	 */
	public SWTCalendarEvent(Event event) {
		super(event);
	}
}
