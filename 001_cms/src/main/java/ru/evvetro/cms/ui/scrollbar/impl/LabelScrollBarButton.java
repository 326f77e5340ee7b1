package ru.evvetro.cms.ui.scrollbar.impl;

import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.ui.scrollbar.CScrollBarButton;

/**
 * Label scrollbar button
 */
public class LabelScrollBarButton extends CScrollBarButton {

	/** Instantiate Label scrollbar button */
	public LabelScrollBarButton(Control c) {
		// The state setters below are empty, so the wrapped control keeps one look for the normal,
		// hover and pressed states.
		super(c);
	}

	/** Set Label button normal state */
	public void setNormalState() {

	}

	/** Set Label button over state */
	public void setOverState() {

	}

	/** Set Label button pressed state */
	public void setPressedState() {

	}
}
