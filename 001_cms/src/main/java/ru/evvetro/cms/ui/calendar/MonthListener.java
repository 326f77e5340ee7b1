/*
 * Contract for month listeners: notify receives a MonthEvent and reports completion through
 * CalendarCallback.finished.
 */
package ru.evvetro.cms.ui.calendar;

public interface  MonthListener {
	
	public interface CalendarCallback{
		public void finished(MonthEvent me);
	};
	
	public void notify(MonthEvent monthEvent, CalendarCallback calendarCallback);
	

}
