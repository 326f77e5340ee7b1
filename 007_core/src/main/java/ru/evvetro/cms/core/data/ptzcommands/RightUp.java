/*
 * Diagonal right-up PTZ command built from PTZ_COMMON_RIGHT_UP and a code of type T.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class RightUp<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_RIGHT_UP";
	
	public RightUp(T code) {
		super(name, code);
	}
}
