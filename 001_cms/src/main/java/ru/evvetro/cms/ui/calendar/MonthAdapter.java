/*
 * Base for month listeners. notify starts a new background thread that checks each of the NUM_DAYS
 * consecutive days from the event's origin date and sets the matching flag for every day
 * hasRecordsInDay accepts.
 */
package ru.evvetro.cms.ui.calendar;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class MonthAdapter implements MonthListener {
	
	private static final Logger logger = LoggerFactory
			.getLogger(MonthAdapter.class);
	
	@Override
	public void notify(final MonthEvent monthEvent, final CalendarCallback calendarCallback){
		
	// finished is called from this background thread in finally, even when a check throws.
	new Thread(new Runnable() {
			@Override
			public void run() {
			 Thread.currentThread().setName("Get day thread"); //$NON-NLS-1$
			 
			 try {
			 
				 // A copy is advanced day by day, so the event's origin date stays unchanged.
				 Calendar calendar = (Calendar) monthEvent.getOriginDate().clone();
				 
				 for(int i=0; i<MonthEvent.NUM_DAYS; i++){
					 if(hasRecordsInDay(calendar)){
						 setBoldDay(monthEvent, i);
					 }
					 
					 calendar.add(Calendar.DAY_OF_MONTH, 1);
				 }
				
			 } catch(Throwable e){
				 logger.error("While get day ", e);
			 } finally {
				 calendarCallback.finished(monthEvent);
			 }
			 
			 logger.trace("Get day finished");
			}
		}).start();
		
	}
	
	private void setBoldDay(MonthEvent monthEvent, int i){
		monthEvent.getBoldDaysMap()[i] = true;
	}
	
	protected abstract boolean hasRecordsInDay(Calendar calendar);

}
