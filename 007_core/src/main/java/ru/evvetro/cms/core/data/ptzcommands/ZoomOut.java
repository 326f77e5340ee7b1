/*
 * Zoom-out PTZ command: the name is fixed as PTZ_COMMON_ZOOM_OUT, and the code is supplied per
 * instance.
 */
package ru.evvetro.cms.core.data.ptzcommands;

public class ZoomOut<T> extends PTZCommand<T> {

	public final static String name = "PTZ_COMMON_ZOOM_OUT";
	
	public ZoomOut(T code) {
		super(name, code);
	}
}
