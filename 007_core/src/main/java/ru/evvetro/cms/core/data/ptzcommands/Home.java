/*
 * Home PTZ command: it uses PTZ_HOME, which lacks the COMMON part that the other names share.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class Home<T> extends PTZCommand<T> {

	public final static String name = "PTZ_HOME";
	
	public Home(T code) {
		super(name, code);
	}
}
