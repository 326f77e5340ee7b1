package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;

/**
 * Period queries in AbstractTrack treat start and end as inclusive.
 */
public interface Record {

	Calendar getStart();

	Calendar getEnd();

	/** @return true if the record has the same start and end as this one */
	boolean coincide(Record record);
}
