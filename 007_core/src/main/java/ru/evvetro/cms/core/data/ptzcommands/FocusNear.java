/*
 * Focus-near PTZ command pairing PTZ_COMMON_FOCUS_NEAR with the caller-supplied code of type T.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class FocusNear<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_FOCUS_NEAR";
	
	public FocusNear(T code) {
		super(name, code);
	}
}
