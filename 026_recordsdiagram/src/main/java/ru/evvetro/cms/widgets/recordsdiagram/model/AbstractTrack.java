/*
 * Track base with three lists, records, labels and favorites, that subclasses fill, each locked on
 * itself while read. Period queries return new lists of the items whose span overlaps the
 * requested range, inclusive at both ends; the bounds fold items through the null-tolerant Dates
 * helpers, and the overall min and max combine the record and label bounds.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Track base: keeps records, labels and favorites; the date getters here scan the lists,
 * subclasses may cache them.
 */
public abstract class AbstractTrack extends Observable implements Track, Observer {

	protected List<Record> pRecords;

	protected List<Label> pLabels;

	protected List<Label> pFavorites;

	protected Section pSection;

	protected Object pUserData;

	private final String mCaption;

	public AbstractTrack(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	public Object getData() {
		return pUserData;
	}

	/**
	 * Keeps a record when it touches the range at all, e.g. a record that ends exactly at start is
	 * kept; start and end must be non-null.
	 */
	public List<Record> getRecords(Calendar start, Calendar end) {
		List<Record> result = new ArrayList<Record>();
		synchronized (pRecords) {
			for (Record record : pRecords) {
				if (Dates.intersects(record.getStart(), record.getEnd(), start, end)) {
					result.add(record);
				}
			}
		}
		return result;
	}

	public List<Label> getLabels(Calendar start, Calendar end) {
		return select(pLabels, start, end);
	}

	public List<Label> getFavorites(Calendar start, Calendar end) {
		return select(pFavorites, start, end);
	}

	/**
	 * Null when all three lists are empty, since Dates.min returns null only when both inputs are
	 * null.
	 */
	public Calendar getMinDate() {
		return Dates.min(getMinRecordDate(), getMinLabelDate());
	}

	public Calendar getMaxDate() {
		return Dates.max(getMaxRecordDate(), getMaxLabelDate());
	}

	public Calendar getMinRecordDate() {
		Calendar min = null;
		synchronized (pRecords) {
			for (Record record : pRecords) {
				min = Dates.min(min, record.getStart());
			}
		}
		return min;
	}

	public Calendar getMaxRecordDate() {
		Calendar max = null;
		synchronized (pRecords) {
			for (Record record : pRecords) {
				max = Dates.max(max, record.getEnd());
			}
		}
		return max;
	}

	/** Bounds of labels and favorites together (they share one cache in the subclasses). */
	public Calendar getMinLabelDate() {
		Calendar min = null;
		for (Label label : all()) {
			min = Dates.min(min, label.getStart());
		}
		return min;
	}

	public Calendar getMaxLabelDate() {
		Calendar max = null;
		for (Label label : all()) {
			max = Dates.max(max, label.getEnd());
		}
		return max;
	}

	public abstract void dispose();

	/**
	 * A null start turns off the range filter in select, giving copies of all labels and favorites
	 * in one list.
	 */
	private List<Label> all() {
		List<Label> result = select(pLabels, null, null);
		result.addAll(select(pFavorites, null, null));
		return result;
	}

	/**
	 * Locks the list passed in, so labels and favorites are each read under their own monitor; end
	 * is consulted only when start is non-null.
	 */
	private static List<Label> select(List<Label> labels, Calendar start, Calendar end) {
		List<Label> result = new ArrayList<Label>();
		synchronized (labels) {
			for (Label label : labels) {
				if (start == null || Dates.intersects(label.getStart(), label.getEnd(), start, end)) {
					result.add(label);
				}
			}
		}
		return result;
	}
}
