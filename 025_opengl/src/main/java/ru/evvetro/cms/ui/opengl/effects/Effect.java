/*
 * Animation hooks run before and after a GLWidget is drawn, driven by timer ticks.
 */
package ru.evvetro.cms.ui.opengl.effects;

import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public interface Effect {
	public void beforeDraw(GLWidget widget);
	
	public void afterDraw(GLWidget widget);
	
	public void start();
	
	public void stop();
	
	public boolean timerEvent();
	
}
