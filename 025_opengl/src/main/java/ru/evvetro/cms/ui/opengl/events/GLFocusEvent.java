/*
 * Event data for GLFocusListener: the composite whose focus changed.
 */
package ru.evvetro.cms.ui.opengl.events;

import ru.evvetro.cms.ui.opengl.widgets.GLCompositeWithFocus;

public class GLFocusEvent {
	public GLCompositeWithFocus widget;
}
