package ru.evvetro.cms.ui.calendar.dropdown;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * Allows objects to listen to user interaction with a Calendar SWT Component.
 */
public interface SWTCalendarListener extends SWTEventListener {
	/**
	 * Called when the date is changed on the Calendar.
	 * 
	 * @param event the event that has occured on the Calendar
	 */
	public void dateChanged(SWTCalendarEvent event);
}
