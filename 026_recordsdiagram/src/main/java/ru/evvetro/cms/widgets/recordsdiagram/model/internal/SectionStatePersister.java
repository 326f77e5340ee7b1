/*
 * States sit in a HashMap keyed by Section, so lookups depend on the sections' equals and
 * hashCode. expand, collapse and reload first change the state through set, which notifies
 * observers, and then call a copy of the section listeners. A listener answers through the
 * SectionCallback made for that section. onSuccess clears loading and hands the span visible at
 * that moment to the diagram listeners, with forceUpdate true only after reload. renew or
 * revalidate must have seen the model first, because toggle, expand, collapse and reload do
 * nothing for a section without a state.
 */
package ru.evvetro.cms.widgets.recordsdiagram.model.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ru.evvetro.cms.widgets.recordsdiagram.DiagramEventListener;
import ru.evvetro.cms.widgets.recordsdiagram.SectionCallback;
import ru.evvetro.cms.widgets.recordsdiagram.SectionListener;
import ru.evvetro.cms.widgets.recordsdiagram.TimeSpan;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;

/**
 * Keeps the state of each section of the model and runs the section actions: expanding asks the
 * section listeners for the tracks, and once they are there the diagram listeners for the content
 * of the visible period. Observers hear each change of a state.
 */
public class SectionStatePersister extends Observable {

	private final Map<Section, SectionState> mStates = new HashMap<Section, SectionState>();
	private final List<SectionListener> mSectionListeners;
	private final List<DiagramEventListener> mDiagramEventListeners;
	private final ScaleProcessor mScaleProcessor;

	public SectionStatePersister(List<SectionListener> sectionListeners, List<DiagramEventListener> diagramEventListeners,
			ScaleProcessor scaleProcessor) {
		mSectionListeners = sectionListeners;
		mDiagramEventListeners = diagramEventListeners;
		mScaleProcessor = scaleProcessor;
	}

	public SectionState getSectionState(Section section) {
		return mStates.get(section);
	}

	/** Forgets all states: the sections of the new model start collapsed. */
	public void renew(DiagramModel model) {
		// Clearing first means that a section kept in the new model still starts collapsed.
		mStates.clear();
		revalidate(model, false);
		changed();
	}

	/** Adds states for new sections and, if asked, drops those of removed sections. */
	public void revalidate(DiagramModel model, boolean removeAbsent) {
		if (model == null) {
			return;
		}
		if (removeAbsent) {
			// Removing through the iterator lets the key set be walked without a
			// ConcurrentModificationException.
			for (Iterator<Section> it = mStates.keySet().iterator(); it.hasNext();) {
				if (model.indexOf(it.next()) < 0) {
					it.remove();
				}
			}
		}
		// Existing states are kept, so an expanded section stays expanded; new ones start
		// collapsed.
		for (int i = 0; i < model.getSectionCount(); i++) {
			if (!mStates.containsKey(model.getSection(i))) {
				mStates.put(model.getSection(i), new SectionState());
			}
		}
	}

	public void toggle(Section section) {
		SectionState state = mStates.get(section);
		if (state != null && state.collapsed) {
			expand(section);
		} else if (state != null) {
			collapse(section);
		}
	}

	public void expand(Section section) {
		// The state is expanded and loading before the listeners run, so a listener that calls
		// onSuccess at once finds it not collapsed.
		if (!set(section, false, true)) {
			return;
		}
		SectionCallback callback = callback(section, false);
		for (SectionListener listener : copy(mSectionListeners)) {
			listener.expand(section, callback, span());
		}
	}

	public void collapse(Section section) {
		// Collapsing clears loading and error, so a callback that arrives later is dropped.
		if (!set(section, true, false)) {
			return;
		}
		for (SectionListener listener : copy(mSectionListeners)) {
			listener.collapse(section);
		}
	}

	public void reload(Section section) {
		if (!set(section, false, true)) {
			return;
		}
		SectionCallback callback = callback(section, true);
		for (SectionListener listener : copy(mSectionListeners)) {
			listener.reload(section, callback, span());
		}
	}

	public void disconnect(Section section) {
		// Listeners hear disconnect even for a section without a state; the collapse that follows
		// then does nothing.
		for (SectionListener listener : copy(mSectionListeners)) {
			listener.disconnect(section);
		}
		collapse(section);
	}

	private SectionCallback callback(final Section section, final boolean forceUpdate) {
		return new SectionCallback() {

			public void onSuccess() {
				SectionState state = mStates.get(section);
				// Answers for a section that was collapsed, renewed or removed since the request
				// are ignored.
				if (state == null || state.collapsed) {
					return;
				}
				set(section, false, false);
				// The span is taken after the state change, so it is the period visible when the
				// tracks arrived.
				TimeSpan span = span();
				for (DiagramEventListener listener : copy(mDiagramEventListeners)) {
					listener.loadSectionContent(section, span, forceUpdate);
				}
			}

			public void onError(String message) {
				SectionState state = mStates.get(section);
				if (state == null || state.collapsed) {
					return;
				}
				// The section stays expanded with loading cleared; observers read the message from
				// the state.
				state.error = true;
				state.errorMessage = message;
				state.loading = false;
				changed();
			}
		};
	}

	/**
	 * Returns false without notifying when the section has no state; otherwise it also clears any
	 * error.
	 */
	private boolean set(Section section, boolean collapsed, boolean loading) {
		SectionState state = mStates.get(section);
		if (state == null) {
			return false;
		}
		state.collapsed = collapsed;
		state.loading = loading;
		state.error = false;
		state.errorMessage = null;
		changed();
		return true;
	}

	private TimeSpan span() {
		return new TimeSpan(mScaleProcessor.getCurrentStartDate(), mScaleProcessor.getCurrentEndDate());
	}

	private void changed() {
		setChanged();
		notifyObservers();
	}

	private static <T> List<T> copy(List<T> list) {
		// Locking on the list itself means writers that hold the same lock cannot change it
		// mid-copy.
		synchronized (list) {
			return new ArrayList<T>(list);
		}
	}
}
