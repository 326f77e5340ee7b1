/*
 * Callbacks for a GL widget that has been moved or resized.
 */
package ru.evvetro.cms.ui.opengl.listeners;

import ru.evvetro.cms.ui.opengl.events.GLControlEvent;

public interface GLControlListener {
	public void controlMoved(GLControlEvent e);

	public void controlResized(GLControlEvent e);
}
