/*
 * Base for diagram models that keep their sections in pSectionList, which subclasses must set
 * before any getter runs. Every read locks on the list itself, so a subclass that changes the list
 * under the same lock keeps readers consistent. The date bounds fold the track bounds of each
 * section through Dates.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public abstract class AbstractDiagramModel extends Observable implements DiagramModel, Observer {

	protected ArrayList<Section> pSectionList;

	public Section getSection(int index) {
		synchronized (pSectionList) {
			return pSectionList.get(index);
		}
	}

	public int getSectionCount() {
		synchronized (pSectionList) {
			return pSectionList.size();
		}
	}

	public int indexOf(Section section) {
		synchronized (pSectionList) {
			return pSectionList.indexOf(section);
		}
	}

	/**
	 * Returns the first section whose track list contains the track, compared by equals; null if
	 * none does.
	 */
	public Section getSectionForTrack(Track track) {
		synchronized (pSectionList) {
			for (Section section : pSectionList) {
				if (section.getTracks().contains(track)) {
					return section;
				}
			}
		}
		return null;
	}

	/**
	 * Null when there are no sections or no section has dated tracks, because Dates.min skips null
	 * bounds.
	 */
	public Calendar getMinSectionDate() {
		Calendar min = null;
		synchronized (pSectionList) {
			for (Section section : pSectionList) {
				min = Dates.min(min, section.getMinTrackDate());
			}
		}
		return min;
	}

	public Calendar getMaxSectionDate() {
		Calendar max = null;
		synchronized (pSectionList) {
			for (Section section : pSectionList) {
				max = Dates.max(max, section.getMaxTrackDate());
			}
		}
		return max;
	}

	public abstract void dispose();
}
