/*
 * Declares a diagram section: a caption, attached data, tracks by index or as a list, date bounds,
 * an enabled flag and disposal.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;
import java.util.List;

public interface Section {

	String getCaption();

	Object getData();

	Track getTrack(int index);

	int getTrackCount();

	List<Track> getTracks();

	Calendar getMinTrackDate();

	Calendar getMaxTrackDate();

	boolean isEnabled();

	void dispose();
}
