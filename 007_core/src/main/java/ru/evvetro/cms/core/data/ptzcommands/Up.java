/*
 * Upward PTZ command: passes the constant PTZ_COMMON_UP and the caller's code to the base class.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class Up<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_UP";
	
	public Up(T code) {
		super(name, code);
	}
}
