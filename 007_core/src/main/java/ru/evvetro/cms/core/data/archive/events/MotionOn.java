/*
 * Archive event whose only state is the fixed display name it passes to the Event constructor.
 */
package ru.evvetro.cms.core.data.archive.events;

public class MotionOn extends Event {
	
	private static final String name = "Motion On";

	public MotionOn() {
		super(name);
	}
	
}
