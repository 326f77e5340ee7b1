/*
 * Base for units of work run by a task manager. A task built with a Display counts as a UI task,
 * because isUi only checks that the display is non-null.
 */
package ru.evvetro.cms.rcp.interfaces;

import org.eclipse.swt.widgets.Display;

public abstract class Task implements Runnable {
	
	private Display display = null;
	
	public Task() {
		//don't use display 
	}
	
	public Task(Display display) {
		this.display = display;
	}
	
	public abstract boolean isActive();
	
	public final boolean isUi() {
		return display != null;
	}
	
	public final Display getDisplay() {
		return display;
	}
	
}
