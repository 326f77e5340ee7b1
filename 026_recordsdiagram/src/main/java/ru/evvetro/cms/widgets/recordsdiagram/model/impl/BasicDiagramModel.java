/*
 * Keeps the list of diagram sections and caches the earliest and latest dates across them, so
 * reading the diagram bounds needs no scan. Adding or removing a section attaches or detaches this
 * model as an observer of that section and adjusts the cached bounds. It then notifies the model's
 * own observers with an Object[] whose first element is the kind of change and whose optional
 * second element says which bound moved. Section notifications arrive in update, which re-derives
 * the bounds from the superclass and forwards only the changes that really happened. List
 * mutations run while holding the section list's lock.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.model.AbstractDiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel.ModelEvents;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;

public class BasicDiagramModel extends AbstractDiagramModel {

	/**
	 * Cached start date of the diagram.
	 */
	private Calendar mCachedStartDate = null;
	
	/**
	 * Cached end date of the diagram.
	 */
	private Calendar mCachedEndDate = null;
	
	
	/**
	 * Creates new basic diagram model.
	 */
	public BasicDiagramModel() {
		pSectionList = new ArrayList<Section>();
	}
	
	/**
	 * Creates new basic diagram model with defined initial size of section list.
	 * 
	 * @param initCapacity the initial capacity of the diagram section list
	 *  
	 */
	public BasicDiagramModel(int initCapacity) {
		pSectionList = new ArrayList<Section>(initCapacity);
	}
	
	@Override
	public Calendar getMinSectionDate() {
		// Returns the cached object itself, which stays null until a section with a start date has
		// been added or a revalidation found one.
		return mCachedStartDate;
	}

	@Override
	public Calendar getMaxSectionDate() {
		return mCachedEndDate;
	}

	public void addSection(Section section) {
		synchronized (pSectionList) {
			// A section already in the list is ignored, so it gets no second observer registration
			// and no notification.
			if(pSectionList.contains(section)) {
				return;
			}
			
			if(pSectionList.add(section)) {
				
				if(section instanceof Observable) {
					((Observable) section).addObserver(this);
				}
				
				// Computed before setChanged so that a single notification can carry both the
				// addition and any bound change.
				ModelEvents modifyEvent = updateCacheAfterInsert(section);
				
				setChanged();
				// Example: if the new section widens only the start, observers receive
				// {ADD_SECTION, MODIFY_START}.
				if(modifyEvent == null) {
					notifyObservers(new Object[] { ModelEvents.ADD_SECTION });
				}
				else {
					notifyObservers(new Object[] { ModelEvents.ADD_SECTION, modifyEvent } );
				}
			}
		}
	}

	public void addSection(int index, Section section) {
		synchronized (pSectionList) {
			// Follows List.add(int, E): an index below zero or above the current size throws
			// IndexOutOfBoundsException before any observer or cache change.
			pSectionList.add(index, section);
			
			if(section instanceof Observable) {
				((Observable) section).addObserver(this);
			}
			
			ModelEvents modifyEvent = updateCacheAfterInsert(section);
			
			setChanged();
			if(modifyEvent == null) {
				notifyObservers(new Object[] { ModelEvents.ADD_SECTION });
			}
			else {
				notifyObservers(new Object[] { ModelEvents.ADD_SECTION, modifyEvent } );
			}
		}
	}

	public void removeSection(Section section) {
		synchronized (pSectionList) {
			// The section leaves the list before the cache update, so the bounds recomputed in
			// updateCacheAfterRemove cover only the remaining sections.
			if(pSectionList.remove(section)) {
				
				if(section instanceof Observable) {
					((Observable) section).deleteObserver(this);
				}
				
				ModelEvents modifyEvent = updateCacheAfterRemove(section);
				
				setChanged();
				if(modifyEvent == null) {
					notifyObservers(new Object[] { ModelEvents.REMOVE_SECTION });
				}
				else {
					notifyObservers(new Object[] { ModelEvents.REMOVE_SECTION, modifyEvent } );
				}
			}
		}
	}

	public void removeAllSections() {
		synchronized (pSectionList) {
			Iterator<Section> iterator = pSectionList.iterator();
		
			while(iterator.hasNext()) {
				Section section = iterator.next();
				
				if(section instanceof Observable) {
					((Observable) section).deleteObserver(this);
				}
				
				// Removing through the iterator keeps the iteration valid, and each removal sends
				// its own REMOVE_SECTION notification while later sections are still listed.
				iterator.remove();
				
				ModelEvents modifyEvent = updateCacheAfterRemove(section);
				
				setChanged();
				if(modifyEvent == null) {
					notifyObservers(new Object[] { ModelEvents.REMOVE_SECTION });
				}
				else {
					notifyObservers(new Object[] { ModelEvents.REMOVE_SECTION, modifyEvent } );
				}
			
				// The section is disposed only after observers have been told of its removal.
				section.dispose();
			}
		}
	}

	public int indexOfSection(Section section) {
		synchronized (pSectionList) {
			return pSectionList.indexOf(section);
		}
	}

	@Override
	public void update(Observable observable, Object event) {
		// Notifications from anything that is not a Section are ignored.
		if(observable instanceof Section) {
			
			if(event != null) {
				
				if(event instanceof Object[]) {
					Object[] arr = (Object[]) event;
					List<ModelEvents> newEvents = new ArrayList<ModelEvents>();
					
					// translate section events into model events, revalidating the cached bounds
					for(Object obj : arr) {
						// Every element of the array must be a ModelEvents value, as the cast
						// throws ClassCastException otherwise.
						ModelEvents ev = (ModelEvents) obj;
						
						switch (ev) {
						case MODIFY_START:
							if(revalidateDiagramStart()) {
								newEvents.add(ev);
							}
							break;
							
						case MODIFY_END:
							if(revalidateDiagramEnd()) {
								newEvents.add(ev);
							}
							break;
							
						case MODIFY_BOTH:
							// Both bounds are revalidated before the test, so neither cache update
							// is skipped; if only one moved, only that one is reported.
							boolean s = revalidateDiagramStart();
							boolean e = revalidateDiagramEnd(); 
							if(s && e) {
								newEvents.add(ev);
							}
							else {
								if(s) {
									newEvents.add(ModelEvents.MODIFY_START);
								}
								else {
									if(e) {
										newEvents.add(ModelEvents.MODIFY_END);
									}
								}
							}
							break;
								
						case DISABLE_SECTION:
							// The disabling is forwarded first, followed by whichever bound event
							// the revalidated dates imply.
							newEvents.add(ev);
							
							s = revalidateDiagramStart();
							e = revalidateDiagramEnd(); 
							if(s && e) {
								newEvents.add(ModelEvents.MODIFY_BOTH);
							}
							else {
								if(s) {
									newEvents.add(ModelEvents.MODIFY_START);
								}
								else {
									if(e) {
										newEvents.add(ModelEvents.MODIFY_END);
									}
								}
							}
							break;
							
						case ADD_TRACK:
						case REMOVE_TRACK:
							newEvents.add(ev);
							break;
							
						// Other event kinds are dropped from the forwarded list.
						default:
							break;						
						}
					}
					
					setChanged();
					// When nothing relevant changed, observers are still notified, with a null
					// argument.
					if(newEvents.isEmpty()) {
						notifyObservers();
					}
					else {
						notifyObservers(newEvents.toArray());
					}
					return;
				}
			}
			
			// Null and non-array events are passed through unchanged.
			setChanged();
			notifyObservers(event);
		}		
	}

	@Override
	public void dispose() {
		synchronized (pSectionList) {
			// An empty model returns without notifying anyone.
			if(pSectionList.isEmpty()) {
				return;
			}
			
			for(Section section : pSectionList) {
				if(section instanceof Observable) {
					((Observable) section).deleteObserver(this);
				}
				section.dispose();
			}
			
			pSectionList.clear();
		}
		
		// Observers are notified after the lock on the section list has been released.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Returns true only when the cache actually changed; a null minimum leaves the cache untouched
	 * and reports no change.
	 */
	private boolean revalidateDiagramStart() {
		Calendar min = super.getMinSectionDate();
		if(min == null) {
			return false;
		}
		
		if(mCachedStartDate == null) {
			// The clone keeps the cache independent of the Calendar returned by the superclass.
			mCachedStartDate = (Calendar) min.clone();
			
			return true;
		}
		else {
			if(mCachedStartDate.compareTo(min) != 0) {
				mCachedStartDate = (Calendar) min.clone();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Works like revalidateDiagramStart, but for the end bound.
	 */
	private boolean revalidateDiagramEnd() {
		Calendar max = super.getMaxSectionDate();
		if(max == null) {
			return false;
		}
		
		if(mCachedEndDate == null) {
			mCachedEndDate = (Calendar) max.clone();
			
			return true;
		}
		else {
			if(mCachedEndDate.compareTo(max) != 0) {
				mCachedEndDate = (Calendar) max.clone();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Widens the cached bounds by one section's dates without scanning the list. Example: a cache
	 * of Mar 5 to Apr 20 and a section spanning Mar 1 to Apr 10 give Mar 1 to Apr 20 and
	 * MODIFY_START; a section spanning Mar 1 to May 1 gives MODIFY_BOTH; null is returned when
	 * nothing moved.
	 */
	private ModelEvents updateCacheAfterInsert(Section section) {
		ModelEvents modifyEvent = null;
		
		if(section.getMinTrackDate() != null) {
			if(mCachedStartDate == null) {
				mCachedStartDate = (Calendar) section.getMinTrackDate().clone();
				modifyEvent = ModelEvents.MODIFY_START;
			}
			else {
				// A section starting on the same instant as the cache leaves it unchanged and
				// reports nothing.
				if(mCachedStartDate.after(section.getMinTrackDate())) {
					mCachedStartDate = (Calendar) section.getMinTrackDate().clone();
					modifyEvent = ModelEvents.MODIFY_START;
				}
			}
		}
		
		if(section.getMaxTrackDate() != null) {
			if(mCachedEndDate == null) {
				mCachedEndDate = (Calendar) section.getMaxTrackDate().clone();
				
				if(modifyEvent == null) {
					modifyEvent = ModelEvents.MODIFY_END;
				}
				else {
					modifyEvent = ModelEvents.MODIFY_BOTH;
				}
			}
			else {
				if(mCachedEndDate.before(section.getMaxTrackDate())) {
					mCachedEndDate = (Calendar) section.getMaxTrackDate().clone();
					
					if(modifyEvent == null) {
						modifyEvent = ModelEvents.MODIFY_END;
					}
					else {
						modifyEvent = ModelEvents.MODIFY_BOTH;
					}
				}
			}
		}
		
		return modifyEvent;
	}
	
	/**
	 * Recomputes a bound only when the removed section defined it. Example: with sections starting
	 * Mar 1 and Mar 5, removing the Mar 1 one gives a new start of Mar 5 and MODIFY_START; if
	 * another section also starts Mar 1, the start stays and no event is produced.
	 */
	private ModelEvents updateCacheAfterRemove(Section section) {
		ModelEvents modifyEvent = null;
		
		if(section.getMinTrackDate() != null && mCachedStartDate != null) {
			if(section.getMinTrackDate().compareTo(mCachedStartDate) == 0) {
				// re-calculate the min date
				mCachedStartDate = super.getMinSectionDate();
				
				// No remaining start date means the bound vanished, which counts as a change.
				if(mCachedStartDate == null) {
					modifyEvent = ModelEvents.MODIFY_START;
				}
				else {
					if(section.getMinTrackDate().compareTo(mCachedStartDate) != 0) {
						modifyEvent = ModelEvents.MODIFY_START;
					}
				}
			}
		}
		
		if(section.getMaxTrackDate() != null && mCachedEndDate != null) {
			if(section.getMaxTrackDate().compareTo(mCachedEndDate) == 0) {
				// re-calculate the max date
				mCachedEndDate = super.getMaxSectionDate();
				
				if(mCachedEndDate == null) {
					if(modifyEvent == null) {
						modifyEvent = ModelEvents.MODIFY_END;
					}
					else {
						modifyEvent = ModelEvents.MODIFY_BOTH;
					}
				}
				else {
					// A recomputed end equal to the removed section's end means another section
					// shares it, so no end event is added.
					if(section.getMaxTrackDate().compareTo(mCachedEndDate) != 0) {
						if(modifyEvent == null) {
							modifyEvent = ModelEvents.MODIFY_END;
						}
						else {
							modifyEvent = ModelEvents.MODIFY_BOTH;
						}
					}
				}
			}
		}
		
		return modifyEvent;
	}
}
