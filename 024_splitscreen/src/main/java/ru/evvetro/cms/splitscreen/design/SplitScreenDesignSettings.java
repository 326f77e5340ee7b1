/*
 * Fixed colour, offsets, sizes and scale values for drawing slot decorations, held as shared
 * static constants. SWT Point has public fields, so changing one of these points changes it for
 * every user.
 */
package ru.evvetro.cms.splitscreen.design;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

public class SplitScreenDesignSettings {
	
	private final static String fontName =  "Arial";
	
	public final static GLColor SLOT_COLOR = new GLColor(0, 0, 0);
	public final static Point SLOT_CHANNEL = new Point(12, 12);
	public final static GLRectangle SLOT_EVENTS = new GLRectangle(11, 32, 23, 23);
	public final static int SLOT_EVENTS_DISTANCE = 7;
	public final static GLRectangle SLOT_CLOSE = new GLRectangle(28, 17, 11, 11);
	public static final GLRectangle SLOT_PANEL_BUTTON = new GLRectangle(11, 26, 19, 19);
	public static final GLRectangle SLOT_PANEL = new GLRectangle(20, 20, 0, 67);
	public static final GLRectangle SLOT_TIME = new GLRectangle(54, 19, 0, 0);
	
	public final static Point SLOT_ZOOM = new Point(8,8);
	public static final double SLOT_ZOOM_K = 0.31;

	/**
	 * Zoom size limits: 64x64 at the lowest and 256x256 at the highest.
	 */
	public static final Point SLOT_ZOOM_MAX = new Point(256, 256);
	public static final Point SLOT_ZOOM_MIN = new Point(64, 64);
	
	public final static double SLOT_ICON_TEXT_X_DISTANCE = 16;
	public final static double SLOT_ICON_TEXT_Y_DISTANCE = 15;	
	
}
