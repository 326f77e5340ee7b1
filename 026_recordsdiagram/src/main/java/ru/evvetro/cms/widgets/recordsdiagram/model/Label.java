package ru.evvetro.cms.widgets.recordsdiagram.model;

import java.util.Calendar;

import org.eclipse.swt.graphics.Color;

public interface Label {

	Calendar getStart();

	Calendar getEnd();

	/** @return own color of the label or {@code null} for the color of the scheme */
	Color getColor();

	/**
	 * true when start and end are the same instants as this label's.
	 */
	boolean coincide(Label label);
}
