/*
 * Section base holding a caption, user data, an enabled flag and the track list pTracks, which
 * subclasses fill and which every access locks. The date bounds are folded from a copy of the
 * tracks, so the lock is not held while each track computes its own bounds.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class AbstractSection extends Observable implements Section, Observer {

	protected String mCaption;

	protected ArrayList<Track> pTracks;

	protected Object pUserData;

	/**
	 * Sections start enabled.
	 */
	protected boolean pEnabled = true;

	public AbstractSection(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	public Object getData() {
		return pUserData;
	}

	public Track getTrack(int index) {
		synchronized (pTracks) {
			return pTracks.get(index);
		}
	}

	public int getTrackCount() {
		synchronized (pTracks) {
			return pTracks.size();
		}
	}

	/** @return a copy of the track list */
	public List<Track> getTracks() {
		synchronized (pTracks) {
			// Callers may iterate or change the copy freely without the lock.
			return new ArrayList<Track>(pTracks);
		}
	}

	public boolean isEnabled() {
		return pEnabled;
	}

	public Calendar getMinTrackDate() {
		Calendar min = null;
		for (Track track : getTracks()) {
			min = Dates.min(min, track.getMinDate());
		}
		return min;
	}

	public Calendar getMaxTrackDate() {
		Calendar max = null;
		for (Track track : getTracks()) {
			max = Dates.max(max, track.getMaxDate());
		}
		return max;
	}

	public abstract void dispose();
}
