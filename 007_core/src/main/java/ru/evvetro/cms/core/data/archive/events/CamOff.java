/*
 * Archive event with no state of its own beyond the fixed display name it hands to Event.
 */
package ru.evvetro.cms.core.data.archive.events;

public class CamOff extends Event {
	
	private static final String name = "Camera Off";

	public CamOff() {
		super(name);
	}
	
}
