/*
 * Keeps an ordered list of tracks for one diagram section and caches the earliest start date and
 * latest end date among them. Each add, remove or track change updates the cache first, then marks
 * the section changed and, only while isEnabled() holds, notifies observers. The notification
 * carries an Object[] whose first element names the action and whose optional second element tells
 * which cached bound moved. The section registers itself as observer of every Observable track it
 * holds, so track changes come back through update. List changes are made while holding the
 * pTracks monitor.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.model.AbstractSection;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;

/**
 * Базовая "секция"
 *
 */
public class BasicSection extends AbstractSection {
	/**
	 * Кэшированное значение минимальной даты в секции
	 */
	private Calendar mCachedStartDate = null;
	/**
	 * Кэшированное значение максимальной даты в секции
	 */
	private Calendar mCachedEndDate = null;
	
	/**
	 * Starts with an empty growable list; both cached dates stay null until a track with a date is
	 * added.
	 */
	public BasicSection(final String caption) {
		super(caption);
		pTracks = new ArrayList<Track>();
	}
	
	/**
	 * arraySz only sets the initial capacity of the list; a negative value makes ArrayList throw
	 * IllegalArgumentException.
	 */
	public BasicSection(final int arraySz, final String caption) {
		super(caption);
		pTracks = new ArrayList<Track>(arraySz);
	}
	
	/**
	 * Returns the cached value rather than scanning the tracks, so it is null until some track has
	 * supplied a start date; callers get the cache object itself, not a copy.
	 */
	@Override
	public Calendar getMinTrackDate() {
		return mCachedStartDate;
	}

	@Override
	public Calendar getMaxTrackDate() {
		return mCachedEndDate;
	}

	/**
	 * Caption changes notify with no argument, so observers receive null rather than an event
	 * array.
	 */
	public void setCaption(final String value) {
		super.mCaption = value;
		setChanged();
		if (isEnabled()) {
			notifyObservers();
		}
	}

	public void addTrack(final Track track) {
		synchronized(pTracks) {
			// A track already present, as judged by equals, is ignored silently with no
			// notification.
			if (pTracks.contains(track)) {
				return;
			}
			if (pTracks.add(track)) {
				if (track instanceof Observable) {
					((Observable)track).addObserver(this);
				}
				// The cache is updated before notifying so observers that read getMinTrackDate or
				// getMaxTrackDate already see the new range.
				final DiagramModel.ModelEvents me = updateCacheAfterInsert(track);
				setChanged();
				if (isEnabled()) {
					if (me == null) {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK});
					}
					else {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK, me});
					}
				}
			}
		}
	}
	
	/**
	 * Inserts at the given position without the duplicate check the other overloads make; an index
	 * outside 0..size throws IndexOutOfBoundsException before any observer is registered.
	 */
	public void addTrack(final int index, final Track track) {
		synchronized(pTracks) {
				pTracks.add(index, track);
			if (track instanceof Observable) {
				((Observable)track).addObserver(this);
			}
			final DiagramModel.ModelEvents me = updateCacheAfterInsert(track);
			setChanged();
			if (isEnabled()) {
				if (me == null) {
					notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK});
				}
				else {
					notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK, me});
				}
			}
		}
	}
	
	/**
	 * Sends one notification per track actually added, not one for the whole list; tracks already
	 * present are skipped.
	 */
	public void addTrack(final List<Track> tracks) {
		synchronized(pTracks) {
			for (final Track track: tracks) {
				if (pTracks.contains(track)) {
					continue;
				}
				if (pTracks.add(track)) {
					if (track instanceof Observable) {
						((Observable)track).addObserver(this);
					}
					final DiagramModel.ModelEvents me = updateCacheAfterInsert(track);
					setChanged();
					if (isEnabled()) {
						if (me == null) {
							notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK});
						}
						else {
							notifyObservers(new Object[]{DiagramModel.ModelEvents.ADD_TRACK, me});
						}
					}
				}
			}
		}
	}
	
	public void removeTrack(final Track track) {
		synchronized(pTracks) {
			if (pTracks.remove(track)) {
				if (track instanceof Observable) {
					((Observable)track).deleteObserver(this);
				}
				// The cache is updated after the list removal, so the base-class getters it may
				// call see the list without this track.
				final DiagramModel.ModelEvents me = updateCacheAfterRemove(track);
				setChanged();
				if (isEnabled()) {
					if (me != null) {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK, me});
					}
					else {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK});
					}
				}
			}
		}
	}
	
	public void removeTrack(final List<Track> tracks) {
		// Iterating over this section's own list while removing from it would break the loop, so
		// that case goes to removeAllTracks instead.
		if (tracks != pTracks) {
			synchronized(pTracks) { 
				for (final Track track: tracks) {
					if (pTracks.remove(track)) {
						if (track instanceof Observable) {
							((Observable)track).deleteObserver(this);
						}
						final DiagramModel.ModelEvents me = updateCacheAfterRemove(track);
						setChanged();
						if (isEnabled()) {
							if (me != null) {
								notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK, me});
							}
							else {
								notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK});
							}
						}
					}
				}
			}
		}
		else {
			removeAllTracks();
		}
	}
	
	/**
	 * Unlike removeTrack, each removed track is also disposed, and each removal sends its own
	 * REMOVE_TRACK notification.
	 */
	public void removeAllTracks() {
		synchronized(pTracks) {
			for (final Iterator<Track> it = pTracks.iterator(); it.hasNext();) {
				final Track track = it.next();
				if (track instanceof Observable) {
					((Observable)track).deleteObserver(this);
				}
				// Removing through the iterator keeps the loop valid while the list shrinks.
				it.remove();
				final DiagramModel.ModelEvents me = updateCacheAfterRemove(track);
				setChanged();
				if (isEnabled()) {
					if (me != null) {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK, me});
					}
					else {
						notifyObservers(new Object[]{DiagramModel.ModelEvents.REMOVE_TRACK});
					}
				}
				// Observers are notified before the track is disposed.
				track.dispose();
			}
		}
	}
	
	/**
	 * Stores arbitrary user data; no notification is sent.
	 */
	public void setData(final Object data) {
		pUserData = data;
	}
	
	/**
	 * Обрабатывает изменения трэка. Если кэш по событию не изменился,
	 * проверяются последующие границы (начало -> конец -> обе).
	 */
	@Override
	public void update(final Observable track, final Object object) {
		if (track instanceof Track) {
			boolean modifyStart = false, modifyEnd = false;
			// A null or non-event argument skips the switch and ends in the plain notification
			// with no argument.
			if (object != null) {
				if (object instanceof DiagramModel.ModelEvents) {
					final DiagramModel.ModelEvents modifyEvent = (DiagramModel.ModelEvents)object; 
					// The cases fall through: for MODIFY_START, if the cached start did not move,
					// the end is tried, then both bounds; so a start change that leaves the
					// section's earliest date unchanged still gets the end checked.
					switch (modifyEvent) {
					case MODIFY_START: 
						{
							modifyStart = revalidateSectionStart();
							if (modifyStart) {
								setChanged();
								if (isEnabled()) {
									notifyObservers(new Object[]{DiagramModel.ModelEvents.MODIFY_START});
								}
								// Returning here skips the plain notification at the end.
								return;
							}
						}
						// fall through
					case MODIFY_END: 
						{
							modifyEnd = revalidateSectionEnd();
							if (modifyEnd) {
								setChanged();
								if (isEnabled()) {
									notifyObservers(new Object[]{DiagramModel.ModelEvents.MODIFY_END});
								}
								return;
							}
						}
						// fall through
					case MODIFY_BOTH: 
						{
							// Both bounds are checked again, so the event sent may name a
							// different bound than the one the track reported.
							modifyStart = revalidateSectionStart();
							modifyEnd = revalidateSectionEnd();
							if (modifyStart && modifyEnd) {
								setChanged();
								if (isEnabled()) {
									notifyObservers(new Object[]{DiagramModel.ModelEvents.MODIFY_BOTH});
								}
								return;
							}
							else if (modifyStart) {
								setChanged();
								if (isEnabled()) {
									notifyObservers(new Object[]{DiagramModel.ModelEvents.MODIFY_START});
								}
								return;
							}
							else if (modifyEnd) {
								setChanged();
								if (isEnabled()) {
									notifyObservers(new Object[]{DiagramModel.ModelEvents.MODIFY_END});
								}
								return;
							}
						}
						// Reached when neither cached bound moved; control then goes to the plain
						// notification below.
						break;
					default:
						break;
					}
				} 
			}
			setChanged();
			if (isEnabled()) {
				notifyObservers();
			}
		}
	}
	
	@Override
	public void dispose() {
		synchronized(pTracks) {
			// An empty section returns without notifying.
			if (pTracks.isEmpty()) {
				return;
			}
			for (final Track t: pTracks) {
				if (t instanceof Observable) {
					((Observable)t).deleteObserver(this);
				}
				t.dispose();
			}
			// The cached dates are not reset here and keep their last values.
			pTracks.clear();
		}
		// Runs after the synchronized block, so observers are notified without the pTracks lock
		// held.
		setChanged();
		if (isEnabled()) {
			notifyObservers();
		}
	}
	
	/**
	 * Валидирует начальную метку в кэше
	 * @return
	 * <li> true - если сформировалось новое значение кэша
	 * <li> false - если старое действительно и значение кэша не изменилось 
	 */
	private boolean revalidateSectionStart() {
		// Stores a clone of the base-class minimum when it differs from the cache, so later edits
		// to that Calendar do not alter the cache; a null base result keeps the old cache and
		// reports false.
		final Calendar tmpStartDate = super.getMinTrackDate();
		if (tmpStartDate == null) {
			return false;
		}
		else {
			if (mCachedStartDate == null) {
				mCachedStartDate = (Calendar) tmpStartDate.clone();
				return true;
			}
			else if (mCachedStartDate.compareTo(tmpStartDate) != 0) {
				mCachedStartDate = (Calendar) tmpStartDate.clone();
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Валидирует конечную метку в кэше
	 * @return
	 * <li> true - если сформировалось новое значение кэша
	 * <li> false - если старое действительно и значение кэша не изменилось 
	 */
	private boolean revalidateSectionEnd() {
		// Same steps as the start check, applied to the maximum date.
		final Calendar tmpEndDate = super.getMaxTrackDate();
		if (tmpEndDate == null) {
			return false;
		}
		else {
			if (mCachedEndDate == null) {
				mCachedEndDate = (Calendar) tmpEndDate.clone();
				return true;
			}
			else if (mCachedEndDate.compareTo(tmpEndDate) != 0) {
				mCachedEndDate = (Calendar) tmpEndDate.clone();
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Обновляет значения в кэше после добавления нового трэка
	 * @param track - новый трэк
	 * @return событие (если произошло)
	 */
	private DiagramModel.ModelEvents updateCacheAfterInsert(final Track track) {
		DiagramModel.ModelEvents me = null;
		// Insertion can only widen the range: with cache 5..20, a track 1..25 sets start 1, end 25
		// and returns MODIFY_BOTH; a track 10..15 changes nothing and returns null.
		if (track.getMinDate() != null) {
			if (mCachedStartDate == null) {
				mCachedStartDate = (Calendar) track.getMinDate().clone();
				me = DiagramModel.ModelEvents.MODIFY_START;
			}
			else if (mCachedStartDate.after(track.getMinDate())) {
				mCachedStartDate = (Calendar) track.getMinDate().clone();
				me = DiagramModel.ModelEvents.MODIFY_START;
			}
		}
		if (track.getMaxDate() != null) {
			if (mCachedEndDate == null) {
				mCachedEndDate = (Calendar) track.getMaxDate().clone();
				// MODIFY_BOTH is chosen only when the start also moved during this same call.
				if (me == null)	 {
					me = DiagramModel.ModelEvents.MODIFY_END;
				}
				else {
					me = DiagramModel.ModelEvents.MODIFY_BOTH;
				}
			}
			else if (mCachedEndDate.before(track.getMaxDate())) {
				mCachedEndDate = (Calendar) track.getMaxDate().clone();
				if (me == null)	 {
					me = DiagramModel.ModelEvents.MODIFY_END;
				}
				else {
					me = DiagramModel.ModelEvents.MODIFY_BOTH;
				}
			}
		}
		return me;
	}
	
	/**
	 * Обновляет значения в кэше после удаления трэка
	 * @param track удаляемый трэк
	 * @return событие (если произошло)
	 */
	private DiagramModel.ModelEvents updateCacheAfterRemove(final Track track) {
		DiagramModel.ModelEvents me = null;
		// Acts only when the removed track held the cached start; the bound is then reloaded and
		// an event is returned only if it became null or changed.
		if (track.getMinDate() != null && mCachedStartDate != null){
			if (track.getMinDate().compareTo(mCachedStartDate) == 0) {
				// Example: cache start 1, removed track starts at 1; if the base class now reports
				// 3, the cache becomes 3 and MODIFY_START is returned, but if another track still
				// starts at 1 no event follows.
				mCachedStartDate = super.getMinTrackDate();
				if (mCachedStartDate == null) {
					me = DiagramModel.ModelEvents.MODIFY_START;
				}
				else {
					if (track.getMinDate().compareTo(mCachedStartDate) != 0) {
						me = DiagramModel.ModelEvents.MODIFY_START;
					}
				}
			}
		}
		// The end bound follows the same steps, and a change here combined with a start change
		// gives MODIFY_BOTH.
		if (track.getMaxDate() != null && mCachedEndDate != null){
			if (track.getMaxDate().compareTo(mCachedEndDate) == 0) {
				mCachedEndDate = super.getMaxTrackDate();
				if (mCachedEndDate == null) {
					if (me == null) {
						me = DiagramModel.ModelEvents.MODIFY_END;
					}
					else {
						me = DiagramModel.ModelEvents.MODIFY_BOTH;
					}
				}
				else {
					if (track.getMaxDate().compareTo(mCachedEndDate) != 0) {
						if (me == null) {
							me = DiagramModel.ModelEvents.MODIFY_END;
						}
						else {
							me = DiagramModel.ModelEvents.MODIFY_BOTH;
						}
					}
				}
			}
		}
		return me;
	}
}
