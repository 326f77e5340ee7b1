/*
 * Holds a copy of an origin date and one flag per day for NUM_DAYS days starting from it; the
 * flags start false and MonthAdapter sets them.
 */
package ru.evvetro.cms.ui.calendar;

import java.util.Arrays;
import java.util.Calendar;

public class MonthEvent {
	public static int NUM_DAYS = 42;

	private final Calendar originDate;
	private final boolean[] boldDaysMap;
	
	public MonthEvent(Calendar originDate){
		this.originDate = (Calendar) originDate.clone();
		this.boldDaysMap = new boolean[NUM_DAYS];
		
		Arrays.fill(this.boldDaysMap, false);
	}

	public Calendar getOriginDate(){
		return originDate;
	}

	public boolean[] getBoldDaysMap() {
		return boldDaysMap;
	}
	
}
