/*
 * Zoom-in PTZ command: the name is fixed as PTZ_COMMON_ZOOM_IN, and the code is supplied per
 * instance.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class ZoomIn<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_ZOOM_IN";
	
	public ZoomIn(T code) {
		super(name, code);
	}
}
