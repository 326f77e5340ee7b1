/*
 * Diagonal right-down PTZ command built from PTZ_COMMON_RIGHT_DOWN and a code of type T.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class RightDown<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_RIGHT_DOWN";
	
	public RightDown(T code) {
		super(name, code);
	}
}
