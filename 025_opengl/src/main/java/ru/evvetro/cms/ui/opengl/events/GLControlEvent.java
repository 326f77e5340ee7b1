/*
 * Event data for GLControlListener: the widget and its new bounds.
 */
package ru.evvetro.cms.ui.opengl.events;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class GLControlEvent {
	public GLWidget control;
	public GLRectangle newBounds;
}
