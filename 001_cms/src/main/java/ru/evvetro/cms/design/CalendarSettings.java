/*
 * Defines the colors, spacing and arrow and spinner icons for the calendar and date-picker
 * widgets. Colors go through DesignSettings.getColor, so equal RGB triples share one registered
 * Color. Icons are loaded lazily through DesignSettings.getImage under keys prefixed with this
 * class's name.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CalendarSettings {
	public final static int H_SPACING = 3;
	
	public final static Color TEXT_INPUT_COLOR = DesignSettings.getColor(0, 0, 0);
	/**
	 * The text input background and ACTIVE_SEL_BG_COLOR are both 128,128,128, so they are the same
	 * Color object from the registry.
	 */
	public final static Color TEXT_INPUT_BG_COLOR = DesignSettings.getColor(128, 128, 128);
	public final static Color DATE_PICKER_BG_COLOR = DesignSettings.getColor(255, 255, 255);
	public final static Color CAPTION_BG_COLOR = DesignSettings.getColor(235, 235, 235);
	/**
	 * Navigation buttons, inactive selection and hover reuse other constants, so recoloring the
	 * picker or caption background also changes them.
	 */
	public final static Color NAV_BTN_BG_COLOR = DATE_PICKER_BG_COLOR;
	public final static Color OTHER_MONTH_COLOR = DesignSettings.getColor(192, 192, 192);
	
	public final static Color ACTIVE_SEL_BG_COLOR = DesignSettings.getColor(128, 128, 128);
	public final static Color ACTIVE_SEL_FG_COLOR = DesignSettings.getColor(255, 255, 255);
	public final static Color INACTIVE_SEL_BG_COLOR = DATE_PICKER_BG_COLOR;
	public final static Color INACTIVE_SEL_FG_COLOR = DesignSettings.getColor(25, 25, 25);
	public final static Color NOW_BG_COLOR = DesignSettings.getColor(100, 20, 35);
	public final static Color MOUSE_HOVER_BG_COLOR = CAPTION_BG_COLOR;
	public final static Color SPINNER_BG_COLOR = DesignSettings.getColor(142, 142, 142);
	
	/**
	 * The class-name prefix keeps these image keys distinct within the JFace image registry shared
	 * by all settings classes.
	 */
	private final static String PREFIX  = CalendarSettings.class.getName();
	
	private final static String UP_IMAGE_KEY  = PREFIX + ".upImage";
	private final static String DOWN_IMAGE_KEY   = PREFIX + ".downImage";
	private final static String DATE_PICKER_IMAGE_KEY  = PREFIX + ".pickerImage";
	private final static String LEFT_IMAGE_KEY  = PREFIX + ".leftImage";
	private final static String LEFT_H_IMAGE_KEY  = PREFIX + ".leftHImage";
	private final static String RIGHT_IMAGE_KEY  = PREFIX + ".rightImage";
	private final static String RIGHT_H_IMAGE_KEY  = PREFIX + ".rightHImage";
	
	/**
	 * Each getter loads its icon on first call and returns the cached registry image afterwards.
	 * Left and right arrows each have a separate hover image with its own key.
	 */
	public static Image getUpImage() {
		return DesignSettings.getImage(UP_IMAGE_KEY, "icons/calendar/spinner_up.png");
	}
	
	public static Image getDownImage() {
		return DesignSettings.getImage(DOWN_IMAGE_KEY, "icons/calendar/spinner_down.png");
	}
	
	public static Image getDatePickerImage() {
		return DesignSettings.getImage(DATE_PICKER_IMAGE_KEY, "icons/calendar/datepicker.png");
	}
	
	public static Image getLeftImage() {
		return DesignSettings.getImage(LEFT_IMAGE_KEY, "icons/calendar/left.png");
	}
	
	public static Image getLeftHoverImage() {
		return DesignSettings.getImage(LEFT_H_IMAGE_KEY, "icons/calendar/left_h.png");
	}
	
	public static Image getRightImage() {
		return DesignSettings.getImage(RIGHT_IMAGE_KEY, "icons/calendar/right.png");
	}
	
	public static Image getRightHoverImage() {
		return DesignSettings.getImage(RIGHT_H_IMAGE_KEY, "icons/calendar/right_h.png");
	}
}
