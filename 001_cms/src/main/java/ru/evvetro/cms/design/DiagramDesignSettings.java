/*
 * Defines the colors, font and icons for the time diagram: background and scrollbar shades, track
 * and section colors, and marker and time-scale colors. Many constants are aliases of others, so
 * changing a base color moves every alias with it. Images are either loaded by key from
 * DesignSettings or delegated to DesignSettings and DevicesTreeDesignSettings. As a result the
 * diagram and the devices tree show the same registrator icon, status icons and animations.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.ui.resources.AnimationImage;

public class DiagramDesignSettings {
	/**
	 * Time-scale labels use the shared bold font, the same object the devices tree uses for device
	 * names.
	 */
	public static final Font MAJOR_TIME_SCALE_FONT = DesignSettings.BOLD_FONT;
	public static final Color BG_COLOR = DesignSettings.getColor(212, 212, 212);
	public static final Color SCROLLBAR_THUMB_BG_COLOR = DesignSettings.getColor(212, 212, 212);
	public static final Color MARKER_DRAG_MODE_COLOR = DesignSettings.getColor(72, 38, 37);
	public static final Color SCALER_ITEM_ACTIVE_BG_COLOR = DesignSettings.getColor(236, 236, 236);
	public static final Color SCALER_ITEM_HOVER_BG_COLOR = DesignSettings.getColor(228, 228, 228);
	public static final Color TIME_SCALE_COLOR = DesignSettings.getColor(128, 128, 128);
	
	/**
	 * Aliases share the Color object rather than a copy. Track header and content match the
	 * diagram background (212 grey), and selected tracks match the active scaler item (236 grey).
	 */
	public static final Color TRACK_HEADER_COLOR = BG_COLOR;
	public static final Color TRACK_CONTENT_COLOR = BG_COLOR;
	public static final Color TRACK_SEPARATOR_COLOR = DesignSettings.getColor(173, 173, 173);
	public static final Color SELECTED_TRACK_HEADER_COLOR = SCALER_ITEM_ACTIVE_BG_COLOR;
	public static final Color SELECTED_TRACK_CONTENT_COLOR = SCALER_ITEM_ACTIVE_BG_COLOR;
	public static final Color SELECTED_SECTION_HEADER_COLOR = DesignSettings.getColor(160, 160, 160);
	/**
	 * Scrollbar button states run from normal 128 to hover 236, selected 190 and disabled 68 grey;
	 * the button font takes the hover color.
	 */
	public static final Color SCROLLBAR_BUTTON_NORMAL_COLOR = TIME_SCALE_COLOR;
	public static final Color SCROLLBAR_BUTTON_HOVER_COLOR = SCALER_ITEM_ACTIVE_BG_COLOR;
	public static final Color SCROLLBAR_BUTTON_SELECTED_COLOR = DesignSettings.getColor(190, 190, 190);
	public static final Color SCROLLBAR_BUTTON_DISABLED_COLOR = DesignSettings.getColor(68, 68, 68);

	public static final Color SCROLLBAR_BUTTON_FONT_COLOR = SCROLLBAR_BUTTON_HOVER_COLOR;
	public static final Color SCROLLBAR_BUTTON_DISABLED_FONT_COLOR = DesignSettings.getColor(86, 86, 86);
	
	private static final String PREFIX = DiagramDesignSettings.class.getName();
	private static final String DOWN_IMAGE_KEY = PREFIX + ".downImage";
	private static final String RIGHT_IMAGE_KEY = PREFIX + ".rightImage";
	private static final String RELOAD_IMAGE_KEY = PREFIX + ".reloadImage";
	private static final String DISCONNECT_IMAGE_KEY = PREFIX + ".disconnectImage";
	private static final String ERROR_BIG_IMAGE_KEY = PREFIX + ".errBigImage";
	
	public static Image getDownImage() {
		return DesignSettings.getImage(DOWN_IMAGE_KEY, "icons/diagram/down.png");
	}
	
	public static Image getRightImage() {
		return DesignSettings.getImage(RIGHT_IMAGE_KEY, "icons/diagram/right.png");
	}
	
	public static Image getReloadImage() {
		return DesignSettings.getImage(RELOAD_IMAGE_KEY, "icons/diagram/reload.png");
	}
	
	public static Image getDisconnectImage() {
		return DesignSettings.getImage(DISCONNECT_IMAGE_KEY, "icons/diagram/disconnect.png");
	}
	
	/**
	 * The pin and unpin icons come from DesignSettings itself rather than from a key in this
	 * class.
	 */
	public static Image getPinImage() {
		return DesignSettings.getPinImage();
	}
	
	public static Image getUnpinImage() {
		return DesignSettings.getUnpinImage();
	}
	
	public static Image getErrorBigImage() {
		return DesignSettings.getImage(ERROR_BIG_IMAGE_KEY, "icons/diagram/error_big.png");
	}
	
	/**
	 * These delegate to the devices tree, so the diagram gets the same icons for the same keys and
	 * paths.
	 */
	public static Image getRegistratorImage() {
		return DevicesTreeDesignSettings.getRegistratorImage();
	}
	
	public static Image getErrorImage() {
		return DevicesTreeDesignSettings.getErrorImage();
	}
	
	public static Image getNoPingImage() {
		return DevicesTreeDesignSettings.getNoPingImage();
	}
	
	public static Image getPingImage() {
		return DevicesTreeDesignSettings.getPingImage();
	}
	
	/**
	 * Returns the tree's cached animation instance, so the diagram and the tree share one
	 * animation. If it is disposed from either place, the next call from either one rebuilds it.
	 */
	public static AnimationImage getBusyAnimation() {
		return DevicesTreeDesignSettings.getBusyAnimation();
	}
	
	public static AnimationImage getPingingAnimation() {
		return DevicesTreeDesignSettings.getPingingAnimation();
	}
}
