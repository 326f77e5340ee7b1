/*
 * Focus-far PTZ command: the name is always PTZ_COMMON_FOCUS_FAR, and the code comes from the
 * caller.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class FocusFar<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_FOCUS_FAR";
	
	public FocusFar(T code) {
		super(name, code);
	}
}
