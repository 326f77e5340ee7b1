/*
 * Diagonal left-down PTZ command that hands PTZ_COMMON_LEFT_DOWN and the given code to PTZCommand.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class LeftDown<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_LEFT_DOWN";
	
	public LeftDown(T code) {
		super(name, code);
	}
}
