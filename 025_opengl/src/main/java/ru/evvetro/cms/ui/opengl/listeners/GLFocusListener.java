/*
 * Callbacks for a GL composite gaining or losing focus.
 */
package ru.evvetro.cms.ui.opengl.listeners;

import ru.evvetro.cms.ui.opengl.events.GLFocusEvent;

public interface GLFocusListener {
	public void focusGained(GLFocusEvent e);

	public void focusLost(GLFocusEvent e);
}
