package ru.evvetro.cms.ui.calendar.dropdown;

/**
 * Owner should catch this event to close Calendar widget.
 */
public interface AboutToHideListener {
	/**
	 * Called when the calendar asks its owner to close the widget.
	 */
	void needToHide();
}
