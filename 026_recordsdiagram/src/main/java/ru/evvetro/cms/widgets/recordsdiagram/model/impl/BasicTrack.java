/*
 * Keeps a diagram track's records, labels and favorites in three lists and caches the earliest and
 * latest dates of each kind so the range getters need no scan. Each add or remove updates the
 * record or label cache, then folds both into the overall start and end through the revalidate and
 * fix helpers, and notifies observers with MODIFY_START, MODIFY_END, MODIFY_BOTH or no argument.
 * Items that are themselves Observable get this track as an observer, so a change to their dates
 * arrives in update() and adjusts the caches the same way. Favorites share the label cache, so
 * they widen the label and overall range like labels do.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.model.AbstractTrack;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel.ModelEvents;
import ru.evvetro.cms.widgets.recordsdiagram.model.Label;
import ru.evvetro.cms.widgets.recordsdiagram.model.Record;

public class BasicTrack extends AbstractTrack {

    /**
     * Earliest record start and latest record end; null until the first record is inserted.
     */
    private Calendar mCachedRecordStartDate = null;
    private Calendar mCachedRecordEndDate = null;

    /**
     * Earliest and latest dates over labels and favorites together, since both feed
     * updateCacheAfterLabelInsert and updateCacheAfterLabelRemove.
     */
    private Calendar mCachedLabelStartDate = null;
    private Calendar mCachedLabelEndDate = null;

    /**
     * Overall range: the earlier of the two start caches and the later of the two end caches, kept
     * by fixCachedStart, fixCachedEnd and the revalidate helpers.
     */
    private Calendar mCachedStartDate = null;
    private Calendar mCachedEndDate = null;

    /**
     * The three lists are created here as ArrayLists; every add and remove method below locks on
     * the list it changes.
     */
    public BasicTrack(String caption) {
        super(caption);
        pRecords = new ArrayList<Record>();
        pLabels = new ArrayList<Label>();
        pFavorites = new ArrayList<Label>();
    }

    /**
     * Returns the cached overall start rather than scanning the lists; it is null while the track
     * holds nothing.
     */
    @Override
    public Calendar getMinDate() { return mCachedStartDate; }

    @Override
    public Calendar getMaxDate() { return mCachedEndDate; }

    /**
     * Cached value, so callers see the range as last updated by an insert, remove or update()
     * call.
     */
    @Override
    public Calendar getMinRecordDate() { return mCachedRecordStartDate; }

    @Override
    public Calendar getMaxRecordDate() { return mCachedRecordEndDate; }

    /**
     * Adds a record unless it is already in the list by equals or coincides with a record found in
     * its own span, then widens the caches and starts observing it.
     */
    public void addRecord(Record record) {
        synchronized (pRecords) {
            //
            // Check for an existed record
            //
            if (pRecords.contains(record)) return;
            //
            // Check for equal record
            //
            List<Record> rs = getRecords(record.getStart(), record.getEnd());
            for (Record foundRecord : rs) {
                if (foundRecord.coincide(record)) return;
            }
            //
            // Add new record
            //
            if (pRecords.add(record)) {
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterRecordInsert(record);
                // Registering as observer is what routes later date changes of this record into
                // update().
                if (record instanceof Observable) {
                    ((Observable)record).addObserver(this);
                }
                //
                // Notify attached views
                //
                setChanged();
                // A null event means neither overall bound moved, so views get a plain
                // notification with a null argument.
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Holding the list lock for the whole batch keeps other threads out between items; the lock is
     * reentrant, so each nested addRecord can take it again. Every accepted record sends its own
     * notification.
     */
    public void addRecord(List<Record> recordList) {
        synchronized (pRecords) {
            for (Record record : recordList) {
                addRecord(record);
            }
        }
    }

    /**
     * Stops observing the record before recomputing the caches, and does nothing if the record was
     * not in the list.
     */
    public void removeRecord(Record record) {
        synchronized (pRecords) {
            if (pRecords.remove(record)) {
                if (record instanceof Observable) {
                    ((Observable)record).deleteObserver(this);
                }
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterRecordRemove(record);
                //
                // Notify attached views
                //
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Removes records one by one and sends one notification per record, each with the event
     * produced by that step's cache update.
     */
    public void removeAllRecords() {
        synchronized (pRecords) {
            Iterator<Record> iterator = pRecords.iterator();
            while (iterator.hasNext()) {
                //
                // Read Record
                //
                Record record = iterator.next();

                if (record instanceof Observable) {
                    ((Observable)record).deleteObserver(this);
                }
                //
                // Remove a Record from our list
                //
                iterator.remove();
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterRecordRemove(record);
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Label bounds cover favorites too, because favorites update the same cache fields.
     */
    @Override
    public Calendar getMinLabelDate() { return mCachedLabelStartDate; }

    @Override
    public Calendar getMaxLabelDate() { return mCachedLabelEndDate; }

    /**
     * Same flow as addRecord but for labels: equals check, coincide check within the label's span,
     * list add, cache widening, observer registration, notification.
     */
    public void addLabel(Label label) {
        synchronized (pLabels) {
            //
            // Check for an existed label
            //
            if (pLabels.contains(label)) return;
            //
            // Check for equal label
            //
            List<Label> ls = getLabels(label.getStart(), label.getEnd());
            // A coinciding label found in the span stops the insert silently, with no
            // notification.
            for (Label foundLabel : ls) {
                if (foundLabel.coincide(label)) return;
            }
            //
            // Add a new label
            //
            if (pLabels.add(label)) {
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelInsert(label);
                // Observing the label lets update() react when its start or end moves.
                if (label instanceof Observable) {
                    ((Observable)label).addObserver(this);
                }
                //
                // Notify attached views
                //
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Batch form holding the label lock across the list; each label is checked and announced
     * separately.
     */
    public void addLabel(List<Label> labelList) {
        synchronized (pLabels) {
            for (Label label : labelList) {
                addLabel(label);
            }
        }
    }

    /**
     * Only a label that was really in the list triggers cache work and a notification.
     */
    public void removeLabel(Label label) {
        synchronized (pLabels) {
            //
            // Remove a label from our list
            //
            if (pLabels.remove(label)) {
                if (label instanceof Observable) {
                    ((Observable)label).deleteObserver(this);
                }
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelRemove(label);
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Clears labels one at a time so each removal gets its own cache update and notification.
     */
    public void removeAllLabels() {
        synchronized (pLabels) {
            Iterator<Label> iterator = pLabels.iterator();
            while (iterator.hasNext()) {
                //
                // Read Label
                //
                Label label = iterator.next();

                if (label instanceof Observable) {
                    ((Observable)label).deleteObserver(this);
                }
                //
                // Remove a label from our list
                //
                iterator.remove();
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelRemove(label);
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Favorites follow the label rules but live in their own list and lock, while their dates go
     * into the shared label cache.
     */
    public void addFavorite(Label favorite) {
        synchronized (pFavorites) {
            if (pFavorites.contains(favorite)) return;
            // Duplicate detection compares only favorites in the new favorite's span, not labels.
            List<Label> ls = getFavorites(favorite.getStart(), favorite.getEnd());
            for (Label foundLabel : ls) {
                if (foundLabel.coincide(favorite)) return;
            }
            //
            // Add favorite
            //
            if (pFavorites.add(favorite)) {
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelInsert(favorite);
                if (favorite instanceof Observable) {
                    ((Observable)favorite).addObserver(this);
                }
                //
                // Notify attached views
                //
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Removes one favorite; the cache is recomputed with the label remove helper.
     */
    public void removeFavorite(Label favorite) {
        synchronized (pFavorites) {
            if (pFavorites.remove(favorite)) {
                if (favorite instanceof Observable) {
                    ((Observable)favorite).deleteObserver(this);
                }
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelRemove(favorite);
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Clears favorites one by one, each with its own cache update and notification.
     */
    public void removeAllFavorites() {
        synchronized (pFavorites) {
            Iterator<Label> iterator = pFavorites.iterator();
            while (iterator.hasNext()) {
                //
                // Read Favorite
                //
                Label favorite = iterator.next();

                if (favorite instanceof Observable) {
                    ((Observable)favorite).deleteObserver(this);
                }
                //
                // Remove a Favorite from our list
                //
                iterator.remove();
                //
                // Update cached values
                //
                ModelEvents event = updateCacheAfterLabelRemove(favorite);
                setChanged();
                if (event != null) {
                    notifyObservers(event);
                } else {
                    notifyObservers();
                }
            }
        }
    }

    /**
     * Stores an arbitrary caller object in pUserData; it takes no part in the date caches.
     */
    public void setData(Object data) { pUserData = data; }

    /**
     * Detaches this track from every observable label, favorite and record, empties the lists,
     * clears the section and all cached dates, then notifies views once with no argument.
     */
    @Override
    public void dispose() {
        //
        // Clear known labels
        //
        synchronized (pLabels) {
            // Observers are removed while the items are still reachable in the list, before it is
            // cleared.
            for (Label label : pLabels) {
                if (label instanceof Observable) {
                    ((Observable)label).deleteObserver(this);
                }
            }
            if (!pLabels.isEmpty()) pLabels.clear();
        }
        //
        // Clear known favorites
        //
        synchronized (pFavorites) {
            for (Label label : pFavorites) {
                if (label instanceof Observable) {
                    ((Observable)label).deleteObserver(this);
                }
            }
            if (!pFavorites.isEmpty()) pFavorites.clear();
        }
        //
        // Clear known records
        //
        synchronized (pRecords) {
            // With no records the method returns here, inside the lock, before the section and
            // cache fields below are reset.
            if (pRecords.isEmpty()) return;

            for (Record record : pRecords) {
                if (record instanceof Observable) {
                    ((Observable)record).deleteObserver(this);
                }
            }
            pRecords.clear();
        }
        // Resetting all six caches puts the getters back in their empty state of returning null.
        pSection = null;
        mCachedRecordStartDate = null;
        mCachedRecordEndDate = null;
        mCachedLabelStartDate = null;
        mCachedLabelEndDate = null;
        mCachedStartDate = null;
        mCachedEndDate = null;
        //
        // Notify attached views
        //
        setChanged();
        notifyObservers();
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Implementation of abstract methods
    //
    /////////////////////////////////////////////////////////////////////

    @Override
    public void update(Observable observed, Object data) {
        if (observed instanceof Record) {
            Record record = (Record)observed;
            // Any other payload, including null, skips cache work and ends in the plain
            // notification below.
            if (data != null && data instanceof Object[]) {
                ModelEvents event = (ModelEvents)(((Object[])data)[0]);
                Calendar oldRecordDate = (Calendar)(((Object[])data)[1]);
                switch (event) {
                    case MODIFY_START:
                        // If the old start equalled the cached minimum, the moved record may have
                        // been the earliest one, so the minimum is recomputed from the base class
                        // rather than just compared.
                        if (oldRecordDate.compareTo(mCachedRecordStartDate) == 0) {
                            // Both revalidations must report a change for the specific
                            // MODIFY_START notice; otherwise control continues to the end-date
                            // check and finally the plain notification.
                            if (revalidateCachedRecordStart()) {
                                if (revalidateCachedStart()) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_START);
                                    return;
                                }
                            }
                        } else {
                            // Otherwise the minimum can only shrink: a record moved from 10 May to
                            // 2 May, with the cache at 5 May, makes 2 May the new record start.
                            if (record.getStart().before(mCachedRecordStartDate)) {
                                // A clone keeps the cache from changing if the record's own
                                // Calendar is changed later.
                                mCachedRecordStartDate = (Calendar)record.getStart().clone();
                                if (fixCachedStart(mCachedRecordStartDate)) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_START);
                                    return;
                                }
                            }
                        }
                        // falls through to the end date check
                    case MODIFY_END:
                        // The end check uses the same old date as the start check, so when reached
                        // through the start case it compares the old start with the cached end.
                        if (oldRecordDate.compareTo(mCachedRecordEndDate) == 0) {
                            if (revalidateCachedRecordEnd()) {
                                if (revalidateCachedEnd()) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_END);
                                    return;
                                }
                            }
                        } else {
                            // The record end cache only grows here; an end moved later than the
                            // cached maximum becomes the new maximum.
                            if (record.getEnd().after(mCachedRecordEndDate)) {
                                mCachedRecordEndDate = (Calendar)record.getEnd().clone();
                                // The overall end moves only when the new record end is later than
                                // it, for example a record end of 20 June against an overall end
                                // of 15 June.
                                if (fixCachedEnd(mCachedRecordEndDate)) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_END);
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
            // Reached when no specific bound change was announced; views still learn that
            // something changed.
            setChanged();
            notifyObservers();
        } else if (observed instanceof Label) {
            Label label = (Label)observed;
            if (data != null && data instanceof Object[]) {
                ModelEvents event = (ModelEvents)(((Object[])data)[0]);
                Calendar oldLabelDate = (Calendar)(((Object[])data)[1]);
                switch (event) {
                    case MODIFY_START:
                        // Same logic as the record branch, applied to the label caches shared by
                        // labels and favorites.
                        if (oldLabelDate.compareTo(mCachedLabelStartDate) == 0) {
                            if (revalidateCachedLabelStart()) {
                                if (revalidateCachedStart()) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_START);
                                    return;
                                }
                            }
                        } else {
                            // A label start earlier than the cached label minimum replaces it and
                            // may pull the overall start earlier.
                            if (label.getStart().before(mCachedLabelStartDate)) {
                                mCachedLabelStartDate = (Calendar)label.getStart().clone();
                                if (fixCachedStart(mCachedLabelStartDate)) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_START);
                                    return;
                                }
                            }
                        }
                        // falls through to the end date check
                    case MODIFY_END:
                        // If the label's old date equalled the cached label end, the maximum is
                        // recomputed from the base class.
                        if (oldLabelDate.compareTo(mCachedLabelEndDate) == 0) {
                            if (revalidateCachedLabelEnd()) {
                                if (revalidateCachedEnd()) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_END);
                                    return;
                                }
                            }
                        } else {
                            // A later label end widens the label cache and then possibly the
                            // overall end.
                            if (label.getEnd().after(mCachedLabelEndDate)) {
                                mCachedLabelEndDate = (Calendar)label.getEnd().clone();
                                if (fixCachedEnd(mCachedLabelEndDate)) {
                                    setChanged();
                                    notifyObservers(ModelEvents.MODIFY_END);
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
            // Plain notification when nothing more specific was sent.
            setChanged();
            notifyObservers();
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Own methods
    //
    /////////////////////////////////////////////////////////////////////

    private boolean revalidateCachedRecordStart() {
        // Calls the base-class getter directly; the super call bypasses this class's override,
        // which would just return the cache.
        Calendar min = super.getMinRecordDate();
        // Returns true only when the recomputed minimum differs, so callers notify only on a real
        // change.
        if (mCachedRecordStartDate.compareTo(min) != 0) {
            mCachedRecordStartDate = min;
            return true;
        }
        return false;
    }

    private boolean revalidateCachedRecordEnd() {
        // Same as the start version, but for the latest record end.
        Calendar max = super.getMaxRecordDate();
        if (mCachedRecordEndDate.compareTo(max) != 0) {
            mCachedRecordEndDate = max;
            return true;
        }
        return false;
    }

    private boolean revalidateCachedLabelStart() {
        // Recomputes the label minimum from the base class and reports whether it changed.
        Calendar min = super.getMinLabelDate();
        if (mCachedLabelStartDate.compareTo(min) != 0) {
            mCachedLabelStartDate = min;
            return true;
        }
        return false;
    }

    private boolean revalidateCachedLabelEnd() {
        // Recomputes the label maximum from the base class and reports whether it changed.
        Calendar max = super.getMaxLabelDate();
        if (mCachedLabelEndDate.compareTo(max) != 0) {
            mCachedLabelEndDate = max;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the overall start from the two start caches, ignoring a null side. Example: record
     * start 3 March and label start 1 March give 1 March; if the cache held 3 March it is replaced
     * and true is returned.
     */
    private boolean revalidateCachedStart() {
        //
        // Find min start date
        //
        Calendar min = mCachedRecordStartDate;
        if (min == null) {
            min = mCachedLabelStartDate;
        } else if (mCachedLabelStartDate != null && min.after(mCachedLabelStartDate)) {
            min = mCachedLabelStartDate;
        }
        // If both sides are null the track holds nothing, so the overall start is cleared, and
        // that counts as a change only if it was set.
        if (min == null) {
            if (mCachedStartDate != null) {
                mCachedStartDate = null;
                return true;
            }
        } else {
            if (mCachedStartDate == null) {
                mCachedStartDate = min;
                return true;
            } else if (mCachedStartDate.compareTo(min) != 0) {
                mCachedStartDate = min;
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of revalidateCachedStart: takes the later of the record and label ends, skipping
     * nulls, and reports whether the overall end changed.
     */
    private boolean revalidateCachedEnd() {
        //
        // Find max end date
        //
        Calendar max = mCachedRecordEndDate;
        if (max == null) {
            max = mCachedLabelEndDate;
        } else if (mCachedLabelEndDate != null && max.before(mCachedLabelEndDate)) {
            max = mCachedLabelEndDate;
        }
        // With both end caches null the overall end becomes null, reported as a change only when
        // it held a value.
        if (max == null) {
            if (mCachedEndDate != null) {
                mCachedEndDate = null;
                return true;
            }
        } else {
            if (mCachedEndDate == null) {
                mCachedEndDate = max;
                return true;
            } else if (mCachedEndDate.compareTo(max) != 0) {
                mCachedEndDate = max;
                return true;
            }
        }
        return false;
    }

    /**
     * Widens the overall start only: it is set when empty or when the candidate is earlier, and
     * never moved later. It stores a clone, so the caller's Calendar is not shared.
     */
    private boolean fixCachedStart(Calendar possibleNewStartDate) {
        if (mCachedStartDate == null) {
            mCachedStartDate = (Calendar)possibleNewStartDate.clone();
            return true;
        }
        if (mCachedStartDate.after(possibleNewStartDate)) {
            mCachedStartDate = (Calendar)possibleNewStartDate.clone();
            return true;
        }
        return false;
    }

    /**
     * Widens the overall end only: it is set when empty or when the candidate is later, using a
     * clone of the argument.
     */
    private boolean fixCachedEnd(Calendar possibleNewEndDate) {
        if (mCachedEndDate == null) {
            mCachedEndDate = (Calendar)possibleNewEndDate.clone();
            return true;
        }
        if (mCachedEndDate.before(possibleNewEndDate)) {
            mCachedEndDate = (Calendar)possibleNewEndDate.clone();
            return true;
        }
        return false;
    }

    /**
     * Widens the record caches with a new record and builds the event: MODIFY_START if the overall
     * start moved, MODIFY_END if the end moved, MODIFY_BOTH if both, null if neither.
     */
    private ModelEvents updateCacheAfterRecordInsert(Record record) {
        ModelEvents event = null;
        //
        // Update cached date-time values
        //
        if (mCachedRecordStartDate == null) {
            mCachedRecordStartDate = (Calendar)record.getStart().clone();
            if (fixCachedStart(mCachedRecordStartDate)) {
                event = ModelEvents.MODIFY_START;
            }
        } else if (mCachedRecordStartDate.after(record.getStart())) {
            mCachedRecordStartDate = (Calendar)record.getStart().clone();
            if (fixCachedStart(mCachedRecordStartDate)) {
                event = ModelEvents.MODIFY_START;
            }
        }
        if (mCachedRecordEndDate == null) {
            mCachedRecordEndDate = (Calendar)record.getEnd().clone();
            if (fixCachedEnd(mCachedRecordEndDate)) {
                // An earlier start change in this call turns the event into MODIFY_BOTH. Example:
                // an empty track given a record from 1 to 9 April moves both bounds and returns
                // MODIFY_BOTH.
                if (event == null) {
                    event = ModelEvents.MODIFY_END;
                } else {
                    event = ModelEvents.MODIFY_BOTH;
                }
            }
        } else if (mCachedRecordEndDate.before(record.getEnd())) {
            mCachedRecordEndDate = (Calendar)record.getEnd().clone();
            if (fixCachedEnd(mCachedRecordEndDate)) {
                if (event == null) {
                    event = ModelEvents.MODIFY_END;
                } else {
                    event = ModelEvents.MODIFY_BOTH;
                }
            }
        }
        return event;
    }

    /**
     * Narrows the record caches after a removal; only a record sitting on a cached bound causes
     * recomputation from the base class.
     */
    private ModelEvents updateCacheAfterRecordRemove(Record record) {
        ModelEvents event = null;
        //
        // Try to update cached values
        //
        if (record.getStart().compareTo(mCachedRecordStartDate) == 0) {
            mCachedRecordStartDate = super.getMinRecordDate();
            // A null base minimum means no record start remains, and the overall start falls back
            // to the label cache or null.
            if (mCachedRecordStartDate == null) {
                if (revalidateCachedStart()) {
                    event = ModelEvents.MODIFY_START;
                }
            } else {
                // If another record has the same start, the minimum is unchanged and no event is
                // raised. Example: removing one of two records both starting 1 May leaves the
                // minimum at 1 May.
                if (record.getStart().compareTo(mCachedRecordStartDate) != 0) {
                    if (revalidateCachedStart()) {
                        event = ModelEvents.MODIFY_START;
                    }
                }
            }
        }
        // The end is handled the same way, combining with any start event into MODIFY_BOTH.
        if (record.getEnd().compareTo(mCachedRecordEndDate) == 0) {
            mCachedRecordEndDate = super.getMaxRecordDate();
            if (mCachedRecordEndDate == null) {
                if (revalidateCachedEnd()) {
                    if (event == null) {
                        event = ModelEvents.MODIFY_END;
                    } else {
                        event = ModelEvents.MODIFY_BOTH;
                    }
                }
            } else {
                if (record.getEnd().compareTo(mCachedRecordEndDate) != 0) {
                    if (revalidateCachedEnd()) {
                        if (event == null) {
                            event = ModelEvents.MODIFY_END;
                        } else {
                            event = ModelEvents.MODIFY_BOTH;
                        }
                    }
                }
            }
        }
        return event;
    }

    /**
     * Label and favorite version of updateCacheAfterRecordInsert, widening the label caches and
     * the overall range and returning the combined event.
     */
    private ModelEvents updateCacheAfterLabelInsert(Label label) {
        ModelEvents event = null;
        //
        // Update cached date-time values
        //
        if (mCachedLabelStartDate == null) {
            // The first label or favorite sets the label start; later ones replace it only when
            // earlier.
            mCachedLabelStartDate = (Calendar)label.getStart().clone();
            if (fixCachedStart(mCachedLabelStartDate)) {
                event = ModelEvents.MODIFY_START;
            }
        } else if (mCachedLabelStartDate.after(label.getStart())) {
            mCachedLabelStartDate = (Calendar)label.getStart().clone();
            if (fixCachedStart(mCachedLabelStartDate)) {
                event = ModelEvents.MODIFY_START;
            }
        }
        // The end side adds MODIFY_END, or upgrades MODIFY_START to MODIFY_BOTH, when the overall
        // end moved.
        if (mCachedLabelEndDate == null) {
            mCachedLabelEndDate = (Calendar)label.getEnd().clone();
            if (fixCachedEnd(mCachedLabelEndDate)) {
                if (event == null) {
                    event = ModelEvents.MODIFY_END;
                } else {
                    event = ModelEvents.MODIFY_BOTH;
                }
            }
        } else if (mCachedLabelEndDate.before(label.getEnd())) {
            mCachedLabelEndDate = (Calendar)label.getEnd().clone();
            if (fixCachedEnd(mCachedLabelEndDate)) {
                if (event == null) {
                    event = ModelEvents.MODIFY_END;
                } else {
                    event = ModelEvents.MODIFY_BOTH;
                }
            }
        }
        return event;
    }

    /**
     * Label and favorite version of updateCacheAfterRecordRemove: bounds are recomputed only when
     * the removed item held one.
     */
    private ModelEvents updateCacheAfterLabelRemove(Label label) {
        ModelEvents event = null;
        //
        // Try to update cached values
        //
        if (label.getStart().compareTo(mCachedLabelStartDate) == 0) {
            // Recomputed through the base-class getter; a null result lets revalidateCachedStart
            // fall back to the record start alone.
            mCachedLabelStartDate = super.getMinLabelDate();
            if (mCachedLabelStartDate == null) {
                if (revalidateCachedStart()) {
                    event = ModelEvents.MODIFY_START;
                }
            } else {
                if (label.getStart().compareTo(mCachedLabelStartDate) != 0) {
                    if (revalidateCachedStart()) {
                        event = ModelEvents.MODIFY_START;
                    }
                }
            }
        }
        // The end side mirrors the start side and may upgrade the event to MODIFY_BOTH.
        if (label.getEnd().compareTo(mCachedLabelEndDate) == 0) {
            mCachedLabelEndDate = super.getMaxLabelDate();
            if (mCachedLabelEndDate == null) {
                if (revalidateCachedEnd()) {
                    if (event == null) {
                        event = ModelEvents.MODIFY_END;
                    } else {
                        event = ModelEvents.MODIFY_BOTH;
                    }
                }
            } else {
                // An unchanged maximum, because another label or favorite ends at the same time,
                // raises no end event.
                if (label.getEnd().compareTo(mCachedLabelEndDate) != 0) {
                    if (revalidateCachedEnd()) {
                        if (event == null) {
                            event = ModelEvents.MODIFY_END;
                        } else {
                            event = ModelEvents.MODIFY_BOTH;
                        }
                    }
                }
            }
        }
        return event;
    }

}
