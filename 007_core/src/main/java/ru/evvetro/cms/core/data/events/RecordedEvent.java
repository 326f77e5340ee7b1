/*
 * Contract for events that span a time range, with start and end given as Calendars.
 */
package ru.evvetro.cms.core.data.events;

import java.util.Calendar;

public interface RecordedEvent {
	Calendar getStartTime();
	Calendar getEndTime();
}
