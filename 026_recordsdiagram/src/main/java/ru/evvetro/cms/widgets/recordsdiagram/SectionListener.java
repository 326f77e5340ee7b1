package ru.evvetro.cms.widgets.recordsdiagram;

import ru.evvetro.cms.widgets.recordsdiagram.model.Section;

/** Actions of the section header buttons. Expand and reload answer through the callback. */
public interface SectionListener {

	void expand(Section section, SectionCallback callback, TimeSpan timeSpan);

	void collapse(Section section);

	void reload(Section section, SectionCallback callback, TimeSpan timeSpan);

	void disconnect(Section section);
}
