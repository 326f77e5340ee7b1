/*
 * Right PTZ command: getName returns PTZ_COMMON_RIGHT, and getCode returns the constructor's code.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class Right<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_RIGHT";
	
	public Right(T code) {
		super(name, code);
	}
}
