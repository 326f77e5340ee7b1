/*
 * Callbacks for when a GLSlider starts moving, moves and finishes moving.
 */
package ru.evvetro.cms.ui.opengl.listeners;

import ru.evvetro.cms.ui.opengl.widgets.GLSlider;

public interface GLSliderListener {
	public void sliderMoveStart(GLSlider slider);

	public void sliderMove(GLSlider slider);

	public void sliderMoveFinished(GLSlider slider);
}
