/*
 * Left PTZ command: fixes the name to PTZ_COMMON_LEFT, and the code type follows T.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class Left<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_LEFT";
	
	public Left(T code) {
		super(name, code);
	}
}
