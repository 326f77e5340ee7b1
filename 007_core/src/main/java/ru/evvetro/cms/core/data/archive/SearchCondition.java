/*
 * Immutable holder of an archive search's time interval and the events sought. The fields are
 * final, but the Calendars and the list are stored and returned as given, so whoever holds them
 * can still change them.
 */
package ru.evvetro.cms.core.data.archive;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.events.Event;

/**
 * Условие поиска в архиве: интервал и искомые события.
 */
public class SearchCondition {

	private final Calendar start;
	private final Calendar end;
	private final List<Event> events;

	public SearchCondition(Calendar start, Calendar end, List<Event> events) {
		this.start = start;
		this.end = end;
		this.events = events;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	public List<Event> getEvents() {
		return events;
	}
}
