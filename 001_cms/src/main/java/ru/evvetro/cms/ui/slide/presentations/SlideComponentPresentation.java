/*
 * Displays the slid control on top when it is expanded.
 */
package ru.evvetro.cms.ui.slide.presentations;

public abstract class SlideComponentPresentation extends SlidePresentation {
	public SlideComponentPresentation(StubPosition stubPosition, int stubSize) {
		super(stubPosition, stubSize);
	}

	@Override
	protected void showControl() {
		getControl().setVisible(true);
		// A null target raises the control above all its siblings, so nothing covers it.
		getControl().moveAbove(null);
	}
}
