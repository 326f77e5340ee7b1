/*
 * Record base with start and end Calendars set by subclasses; coincide treats two records as the
 * same when both ends are equal instants by compareTo.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;
import java.util.Observable;

public abstract class AbstractRecord extends Observable implements Record {

	protected Calendar pStartDate;

	protected Calendar pEndDate;

	public Calendar getStart() {
		return pStartDate;
	}

	public Calendar getEnd() {
		return pEndDate;
	}

	public abstract void setStart(Calendar start);

	public abstract void setEnd(Calendar end);

	public boolean coincide(Record record) {
		return pStartDate.compareTo(record.getStart()) == 0 && pEndDate.compareTo(record.getEnd()) == 0;
	}
}
