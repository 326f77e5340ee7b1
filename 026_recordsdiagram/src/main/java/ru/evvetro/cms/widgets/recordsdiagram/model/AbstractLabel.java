/*
 * Label base keeping start, end and an optional colour in protected fields that subclasses set;
 * coincide compares both ends by time value.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;
import java.util.Observable;

import org.eclipse.swt.graphics.Color;

public abstract class AbstractLabel extends Observable implements Label {

	protected Calendar pStartDate;

	protected Calendar pEndDate;

	protected Color pColor;

	public Calendar getStart() {
		return pStartDate;
	}

	public Calendar getEnd() {
		return pEndDate;
	}

	public Color getColor() {
		return pColor;
	}

	public abstract void setStart(Calendar start);

	public abstract void setEnd(Calendar end);

	/**
	 * compareTo matches equal instants even when the Calendars differ in zone or settings; both
	 * labels need non-null dates.
	 */
	public boolean coincide(Label label) {
		return pStartDate.compareTo(label.getStart()) == 0 && pEndDate.compareTo(label.getEnd()) == 0;
	}
}
