/*
 * Possible states of a slide presentation's control and stub.
 */
package ru.evvetro.cms.ui.slide.presentations;

public enum SlideState {
	PINNED_EXPANDED, EXPANDED, PINNED_COLLAPSED, COLLAPSED, HIDDEN, DETACHED;
}
