/*
 * Downward PTZ command: passes the constant PTZ_COMMON_DOWN and the caller's code to the base
 * class.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class Down<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_DOWN";
	
	public Down(T code) {
		super(name, code);
	}
}
