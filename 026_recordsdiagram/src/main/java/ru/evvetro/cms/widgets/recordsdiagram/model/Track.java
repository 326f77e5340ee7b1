/*
 * Declares a diagram track: a caption and data; records, labels and favorites, each queried for a
 * start and an end; date bounds; and disposal.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;
import java.util.List;

public interface Track {

	String getCaption();

	Object getData();

	/** Records that intersect the period [start, end]. */
	List<Record> getRecords(Calendar start, Calendar end);

	List<Label> getLabels(Calendar start, Calendar end);

	List<Label> getFavorites(Calendar start, Calendar end);

	Calendar getMinDate();

	Calendar getMaxDate();

	void dispose();
}
