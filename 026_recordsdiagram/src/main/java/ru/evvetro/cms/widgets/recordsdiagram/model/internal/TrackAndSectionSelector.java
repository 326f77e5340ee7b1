/*
 * Keeps the current selection of tracks and sections of a diagram model and tells registered
 * observers after each select or deselect call. Two synchronized sets hold the selection. A single
 * anchor, the current track or current section with at most one of them set, marks the last item
 * acted on. The plain select calls add to the selection and the single variants replace it, while
 * the shift variant replaces it with everything between the anchor and a target, walking sections
 * and their tracks in model order. setModel and revalidateSelection change state without
 * notifying, so the caller must redraw or notify on its own.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;

public class TrackAndSectionSelector extends Observable {
    /**
     * Wrapped with Collections.synchronizedSet, so single calls such as add, remove and contains
     * lock the set.
     */
    private final Set<Section> mSectionSelection = Collections.synchronizedSet(new HashSet<Section>());
    private final Set<Track> mTrackSelection = Collections.synchronizedSet(new HashSet<Track>());
    private DiagramModel mDiagramModel;
    /**
     * Only stored and returned here; nothing in this class reads it when changing the selection.
     */
    private boolean mIsDragged = false;
    /**
     * Anchor for range selection. Select and deselect calls set one of these two fields and clear
     * the other.
     */
    private Track mCurrentTrack = null;
    private Section mCurrentSection = null;

    /**
     * Drops the selection and the anchor along with the old model; no observers are notified.
     */
    public void setModel(DiagramModel model) {
        if (!mTrackSelection.isEmpty())
            mTrackSelection.clear();
        if (!mSectionSelection.isEmpty())
            mSectionSelection.clear();
        if (mCurrentTrack != null)
            mCurrentTrack = null;
        if (mCurrentSection != null)
            mCurrentSection = null;
        mDiagramModel = model;
    }

    /**
     * Adds to the existing selection, keeping every other track and section, and makes the track
     * the anchor for a later shift selection.
     */
    public void selectTrack(Track track) {
        mTrackSelection.add(track);
        mCurrentSection = null;
        mCurrentTrack = track;
        setChanged();
        notifyObservers();
    }

    public void selectSection(Section section) {
        mSectionSelection.add(section);
        mCurrentSection = section;
        mCurrentTrack = null;
        setChanged();
        notifyObservers();
    }

    /**
     * Both sets are cleared first, so afterwards exactly this track is selected and it is the
     * anchor.
     */
    public void selectSingleTrack(Track track) {
        mTrackSelection.clear();
        mSectionSelection.clear();
        mTrackSelection.add(track);
        mCurrentSection = null;
        mCurrentTrack = track;
        setChanged();
        notifyObservers();
    }

    public void selectSingleSection(Section section) {
        mTrackSelection.clear();
        mSectionSelection.clear();
        mSectionSelection.add(section);
        mCurrentSection = section;
        mCurrentTrack = null;
        setChanged();
        notifyObservers();
    }

    /**
     * Replaces the selection with the range of sections and tracks lying between
     * the current track or section and the given track or section.
     *
     * @param track   the track at the other end of the range, or null
     * @param section the section at the other end of the range, used when track is null
     */
    public void selectTrackOrSectionWithShift(Track track, Section section) {
        int sIndex1;

        // Finds the section index of the anchor; a track anchor uses the index of the section
        // holding it. With no anchor the first section becomes it, and an empty model ends the
        // call with nothing changed.
        if (mCurrentTrack == null) {
            if (mCurrentSection == null) doFirstSectionAsCurrent();
            if (mCurrentSection == null) return;
            sIndex1 = mDiagramModel.indexOf(mCurrentSection);
        } else {
            sIndex1 = mDiagramModel.indexOf(mDiagramModel.getSectionForTrack(mCurrentTrack));
        }

        int sIndex2;

        if (track == null) {
            if (section == null) return;
            sIndex2 = mDiagramModel.indexOf(section);
        } else {
            sIndex2 = mDiagramModel.indexOf(mDiagramModel.getSectionForTrack(track));
        }

        // An endpoint missing from the model leaves the old selection untouched, since the sets
        // are cleared only after this check.
        if (sIndex1 == -1 || sIndex2 == -1) return;

        mTrackSelection.clear();
        mSectionSelection.clear();

        // doSelect turns on at the first endpoint met and off at the second; numOfSwitches counts
        // the toggles so the item closing the range is still added before stopping. Matching is by
        // identity, and if anchor and target are the same item both toggles fire on it, leaving
        // just that item selected.
        boolean doSelect = false;
        int numOfSwitches = 0;

        // Walks sections from the lower index to the higher, and within each its tracks in order.
        // Example: anchor is the section at index 1, target is the second of two tracks in section
        // 3; sections 1 to 3, all tracks of sections 1 and 2, and the first track of section 3 are
        // added, then the target track closes the range.
        for (int i = (sIndex1 < sIndex2) ? sIndex1 : sIndex2; i <= ((sIndex1 < sIndex2) ? sIndex2 : sIndex1); ++i) {
            Section section2 = mDiagramModel.getSection(i);

            if (section2 == mCurrentSection && mCurrentSection != null) {
                doSelect = !doSelect;
                ++numOfSwitches;
            }

            if (section2 == section && section != null) {
                doSelect = !doSelect;
                ++numOfSwitches;
            }

            if (doSelect) {
                mSectionSelection.add(section2);
            } else if (numOfSwitches == 2) {
                mSectionSelection.add(section2);
                break;
            }

            for (int j = 0; j < section2.getTrackCount(); ++j) {
                Track track2 = section2.getTrack(j);

                if (track2 == mCurrentTrack && mCurrentTrack != null) {
                    doSelect = !doSelect;
                    ++numOfSwitches;
                }

                if (track2 == track && track != null) {
                    doSelect = !doSelect;
                    ++numOfSwitches;
                }

                if (doSelect) {
                    mTrackSelection.add(track2);
                } else if (numOfSwitches == 2) {
                    mTrackSelection.add(track2);
                    break;
                }
            }
        }

        // The anchor is left as it was, so repeated shift selections all extend from the same
        // item.
        setChanged();
        notifyObservers();
    }

    /**
     * Only this track leaves the selection, but the anchor still moves to it so a shift selection
     * starts from here.
     */
    public void deselectTrack(Track track) {
        mTrackSelection.remove(track);
        mCurrentSection = null;
        mCurrentTrack = track;
        setChanged();
        notifyObservers();
    }

    public void deselectSection(Section section) {
        mSectionSelection.remove(section);
        mCurrentSection = section;
        mCurrentTrack = null;
        setChanged();
        notifyObservers();
    }

    /**
     * The anchor is kept, so a following shift selection still ranges from it.
     */
    public void deselectAll() {
        mTrackSelection.clear();
        mSectionSelection.clear();
        setChanged();
        notifyObservers();
    }

    public boolean contains(Track track) {
        return mTrackSelection.contains(track);
    }

    public boolean contains(Section section) {
        return mSectionSelection.contains(section);
    }

    public boolean isEmpty() {
        if (mTrackSelection.isEmpty() && mSectionSelection.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty array when nothing is selected; otherwise the data of
     * every selected section followed by that of every selected track, each group in hash-set
     * order. toArray takes a snapshot, so the loops do not walk the live sets.
     */
    public Object[] getSelectedData() {
        if (isEmpty()) return null;

        Object[] array = new Object[mTrackSelection.size() + mSectionSelection.size()];
        int i = 0;

        if (!mSectionSelection.isEmpty()) {
            for (Section s : mSectionSelection.toArray(new Section[0]))
                array[i++] = s.getData();
        }

        if (!mTrackSelection.isEmpty()) {
            for (Track t : mTrackSelection.toArray(new Track[0]))
                array[i++] = t.getData();
        }
        return array;
    }

    public void setDragMode(boolean flag) {
        mIsDragged = flag;
    }

    public boolean isInDragMode() {
        return mIsDragged;
    }

    /**
     * Drops tracks whose section the model no longer finds, sections the model no longer indexes,
     * and any track or section that is disabled; observers are not notified.
     */
    public void revalidateSelection() {
        if (mDiagramModel == null) return; // We cant revalidate if model wasn't set
        Iterator<Track> iter = mTrackSelection.iterator();
        while (iter.hasNext()) {
            Track track = iter.next();
            Section section = mDiagramModel.getSectionForTrack(track);
            if (section == null) {
                iter.remove();
                continue;
            }

            if (!section.isEnabled()) {
                iter.remove();
            }
        }

        Iterator<Section> sIter = mSectionSelection.iterator();
        while (sIter.hasNext()) {
            Section section = sIter.next();
            int index = mDiagramModel.indexOf(section);
            if (index == -1) {
                sIter.remove();
                continue;
            }

            if (!section.isEnabled()) {
                sIter.remove();

            }
        }

    }

    /**
     * Used by the shift selection when there is no anchor: the first section of the model becomes
     * the anchor, or none if the model has no sections.
     */
    private void doFirstSectionAsCurrent() {
        if (mDiagramModel.getSectionCount() > 0)
            mCurrentSection = mDiagramModel.getSection(0);
        else
            mCurrentSection = null;

        mCurrentTrack = null;
    }

    /**
     * Returns a copy, so changes made by the caller do not reach the selection.
     */
    public Collection<Section> getSelectedSections() {
        return new HashSet<>(mSectionSelection);
    }

    public Collection<Track> getSelectedTracks() {
        return new HashSet<>(mTrackSelection);
    }
}
