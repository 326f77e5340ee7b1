/*
 * Diagonal left-up PTZ command that hands PTZ_COMMON_LEFT_UP and the given code to PTZCommand.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class LeftUp<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_LEFT_UP";
	
	public LeftUp(T code) {
		super(name, code);
	}
}
