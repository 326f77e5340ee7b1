package ru.evvetro.cms.ui.slide.presentations;

/**
 * Перечень возможный стороно с которой будет заезжать слайдер.
 */
public enum StubPosition {
	/**
	 * Side of the control where the stub sits; the control docks at the opposite shell edge.
	 */
	LEFT, RIGHT, TOP, BOTTOM
}
