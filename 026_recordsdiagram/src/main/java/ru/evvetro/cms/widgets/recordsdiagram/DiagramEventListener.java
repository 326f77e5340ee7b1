package ru.evvetro.cms.widgets.recordsdiagram;

import java.util.Calendar;

import ru.evvetro.cms.widgets.recordsdiagram.model.Section;

/** Events of the diagram: scrolling, marker moves and requests for section content. */
public interface DiagramEventListener {

	void beforeScroll(TimeSpan timeSpan);

	void afterScroll(TimeSpan timeSpan);

	/** The user has put the marker at the given position. */
	void markerMoved(Calendar markerPosition);

	/** Records of the expanded section are wanted for the visible period. */
	void loadSectionContent(Section section, TimeSpan timeSpan, boolean forceUpdate);
}
