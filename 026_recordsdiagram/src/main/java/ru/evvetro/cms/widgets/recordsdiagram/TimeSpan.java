package ru.evvetro.cms.widgets.recordsdiagram;

import java.util.Calendar;

/** Period of time shown by the diagram (copies of the dates). */
public class TimeSpan {

	private final Calendar mStartDate;

	private final Calendar mEndDate;

	public TimeSpan(Calendar startDate, Calendar endDate) {
		mStartDate = (Calendar) startDate.clone();
		mEndDate = (Calendar) endDate.clone();
	}

	/**
	 * The stored copy itself is returned, so changes made to it change this span.
	 */
	public Calendar getStartDate() {
		return mStartDate;
	}

	public Calendar getEndDate() {
		return mEndDate;
	}
}
