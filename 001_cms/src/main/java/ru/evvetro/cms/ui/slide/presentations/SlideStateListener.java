/*
 * Callback the presentation fires on each listener after it expands.
 */
package ru.evvetro.cms.ui.slide.presentations;

public interface SlideStateListener {
	void expanded(SlidePresentation source);
}
