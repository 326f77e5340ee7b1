/*
 * Holds fixed regions of a 1024 x 1024 texture atlas as GLRectangles in texture coordinates. r()
 * divides each pixel position and size by 1024, so every value lies between 0 and 1.
 */
package ru.evvetro.cms.splitscreen.resourcemap;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/** Named regions of resources/main_texture.png (1024 x 1024), in texture coordinates */
public class ResourceMap {
	/**
	 * The atlas side is a double so that the divisions in r() are not integer divisions, which
	 * would turn every region into zeros.
	 */
	private static final double SIZE = 1024d;

	/**
	 * Converts a pixel rectangle into texture coordinates; for example, r(0, 464, 76, 76) gives x
	 * 0, y 0.453125, and a width and height of 0.07421875.
	 */
	private static GLRectangle r(int x, int y, int width, int height) {
		return new GLRectangle(x / SIZE, y / SIZE, width / SIZE, height / SIZE);
	}

	/** first of 72 frames of 76 x 76, 13 in a row */
	public static final GLRectangle WAIT_ANIMATION = r(0, 0, 76, 76);
	/**
	 * The icon row starts at y 464, just below the wait animation: 72 frames at 13 to a row take 6
	 * rows of 76 px, which end at y 456.
	 */
	public static final GLRectangle ERROR_ICON = r(0, 464, 76, 76);
	public static final GLRectangle NO_RECORD_ICON = r(80, 464, 76, 76);
	public static final GLRectangle PTZ_BACK = r(160, 464, 67, 67);
	public static final GLRectangle DOUBLEBUTTON_BACK = r(232, 464, 32, 32);
	public static final GLRectangle DI = r(268, 464, 23, 23);
	public static final GLRectangle DO = r(292, 464, 23, 23);
	public static final GLRectangle MOTION = r(316, 464, 23, 23);
	public static final GLRectangle BUTTON_BACK = r(340, 464, 19, 19);
	public static final GLRectangle BUTTON_BACK_OVER = r(360, 464, 19, 19);

	// small buttons: normal at y 544, hovered at y 560
	public static final GLRectangle CLOSE_NORMAL = r(0, 544, 11, 11);
	public static final GLRectangle CLOSE_OVER = r(0, 560, 11, 11);
	/**
	 * Each small button has its own 16 px column at x 0, 16, 32 and so on, and none is more than
	 * 14 px wide or high, so blank texels separate neighbours both across and between the normal
	 * and hovered rows.
	 */
	public static final GLRectangle SCREENSHOT = r(16, 544, 14, 14);
	public static final GLRectangle SCREENSHOT_OVER = r(16, 560, 14, 14);
	public static final GLRectangle AUDIOON = r(32, 544, 10, 10);
	public static final GLRectangle AUDIOON_OVER = r(32, 560, 10, 10);
	public static final GLRectangle AUDIOOFF = r(48, 544, 10, 10);
	public static final GLRectangle AUDIOOFF_OVER = r(48, 560, 10, 10);
	public static final GLRectangle SHOW_PANEL = r(64, 544, 13, 13);
	public static final GLRectangle SHOW_PANEL_OVER = r(64, 560, 13, 13);
	public static final GLRectangle HIDE_PANEL = r(80, 544, 13, 13);
	public static final GLRectangle HIDE_PANEL_OVER = r(80, 560, 13, 13);
	/**
	 * Unlike the regions, PANEL_BUTTON is a size in pixels: 13 x 13, the same as the show and hide
	 * panel images.
	 */
	public static final Point PANEL_BUTTON = new Point(13, 13);

	/**
	 * The PTZ buttons continue the same two rows in 16 px steps from x 96 to x 288, each hovered
	 * variant 16 px below its normal one.
	 */
	public static final GLRectangle PTZ_UP = r(96, 544, 13, 8);
	public static final GLRectangle PTZ_UP_OVER = r(96, 560, 13, 8);
	public static final GLRectangle PTZ_DOWN = r(112, 544, 13, 8);
	public static final GLRectangle PTZ_DOWN_OVER = r(112, 560, 13, 8);
	public static final GLRectangle PTZ_LEFT = r(128, 544, 8, 14);
	public static final GLRectangle PTZ_LEFT_OVER = r(128, 560, 8, 14);
	public static final GLRectangle PTZ_RIGHT = r(144, 544, 8, 14);
	public static final GLRectangle PTZ_RIGHT_OVER = r(144, 560, 8, 14);
	public static final GLRectangle PTZ_HOME = r(160, 544, 13, 13);
	public static final GLRectangle PTZ_HOME_OVER = r(160, 560, 13, 13);
	public static final GLRectangle PTZ_UP_LEFT = r(176, 544, 11, 11);
	public static final GLRectangle PTZ_UP_LEFT_OVER = r(176, 560, 11, 11);
	public static final GLRectangle PTZ_UP_RIGHT = r(192, 544, 11, 11);
	public static final GLRectangle PTZ_UP_RIGHT_OVER = r(192, 560, 11, 11);
	public static final GLRectangle PTZ_DOWN_LEFT = r(208, 544, 11, 11);
	public static final GLRectangle PTZ_DOWN_LEFT_OVER = r(208, 560, 11, 11);
	public static final GLRectangle PTZ_DOWN_RIGHT = r(224, 544, 11, 11);
	public static final GLRectangle PTZ_DOWN_RIGHT_OVER = r(224, 560, 11, 11);
	public static final GLRectangle PTZ_ZOOM_IN = r(240, 544, 10, 10);
	public static final GLRectangle PTZ_ZOOM_IN_OVER = r(240, 560, 10, 10);
	public static final GLRectangle PTZ_ZOOM_OUT = r(256, 544, 10, 3);
	public static final GLRectangle PTZ_ZOOM_OUT_OVER = r(256, 560, 10, 3);
	public static final GLRectangle PTZ_FOCUS_IN = r(272, 544, 10, 10);
	public static final GLRectangle PTZ_FOCUS_IN_OVER = r(272, 560, 10, 10);
	public static final GLRectangle PTZ_FOCUS_OUT = r(288, 544, 7, 7);
	public static final GLRectangle PTZ_FOCUS_OUT_OVER = r(288, 560, 7, 7);
}
