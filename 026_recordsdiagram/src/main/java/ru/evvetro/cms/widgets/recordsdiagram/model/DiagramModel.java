package ru.evvetro.cms.widgets.recordsdiagram.model;

/**
 * Diagram model: an ordered list of sections (devices) with tracks (channels).
 * Observable implementations notify arrays of {@link ModelEvents}.
 */
public interface DiagramModel {

	enum ModelEvents {
		ADD_SECTION, REMOVE_SECTION, MODIFY_START, MODIFY_END, MODIFY_BOTH, ADD_TRACK, REMOVE_TRACK, DISABLE_SECTION
	}

	Section getSection(int index);

	int getSectionCount();

	/**
	 * Negative when the section is not in the model. SectionStatePersister.revalidate drops the
	 * state of such sections.
	 */
	int indexOf(Section section);

	Section getSectionForTrack(Track track);

	void dispose();
}
