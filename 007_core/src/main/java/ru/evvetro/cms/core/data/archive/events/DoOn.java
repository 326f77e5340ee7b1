/*
 * Archive event with a fixed display name and a public id field; the constant allDis holds -1.
 */
package ru.evvetro.cms.core.data.archive.events;

public class DoOn extends Event {
	
	private static final String name = "DO On";
	static public final int allDis = -1;
	public int id;
	
	public DoOn() {
		super(name);
	}
}
