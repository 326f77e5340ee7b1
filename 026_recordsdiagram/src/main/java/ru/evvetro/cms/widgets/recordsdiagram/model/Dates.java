/*
 * Static helpers: min and max return the other argument when one is null and keep the first
 * argument on ties; intersects tests closed spans.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;

/** Null-tolerant min/max of dates for the model's bounds. */
final class Dates {

	private Dates() {
	}

	static Calendar min(Calendar a, Calendar b) {
		return a == null || (b != null && b.before(a)) ? b : a;
	}

	static Calendar max(Calendar a, Calendar b) {
		return a == null || (b != null && b.after(a)) ? b : a;
	}

	/**
	 * Inclusive: spans that share one instant intersect, e.g. an end equal to from counts.
	 */
	static boolean intersects(Calendar start, Calendar end, Calendar from, Calendar to) {
		return !end.before(from) && !start.after(to);
	}
}
