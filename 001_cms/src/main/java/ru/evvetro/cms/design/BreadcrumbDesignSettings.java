/*
 * Holds the colors and pixel sizes for the primary and secondary rows of breadcrumb buttons, along
 * with their speed and collapse timeout values. Colors are obtained from the shared JFace color
 * registry via DesignSettings.getColor.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;

public class BreadcrumbDesignSettings {
	public final static Color C_PRIMARY_NORMAL = DesignSettings.getColor(132, 20, 44);
	public final static Color C_PRIMARY_HOVER = DesignSettings.getColor(132, 23, 46);
	public final static Color C_PRIMARY_PRESSED = DesignSettings.getColor(101, 4, 21);
	public final static Color C_FONT = DesignSettings.getColor(245, 245, 245);
	public final static Color C_SECONDARY_NORMAL = DesignSettings.getColor(63, 3, 11);
	public final static Color C_SECONDARY_HOVER = DesignSettings.getColor(124, 18, 36);
	/**
	 * This uses the same RGB as C_PRIMARY_NORMAL, so both resolve to the single registry entry
	 * "SB_DEFAULT : 132-20-44" and share one Color.
	 */
	public final static Color C_SECONDARY_PRESSED = DesignSettings.getColor(132, 20, 44);
	
	public final static int PRIMARY_TO_SECONDARY = 9;
	public final static int PRIMARY_LEFT_TRIM = 12;
	public final static int PRIMARY_RIGHT_TRIM = 15;
	public final static int PRIMARY_IMG_TO_TEXT = 7;
	public final static int PRIMARY_HEIGHT = 42;
	
	public final static int SECONDARY_LEFT_TRIM = 8;
	public final static int SECONDARY_RIGHT_TRIM = 10;
	public final static int SECONDARY_IMG_TO_TEXT = 7;
	public final static int SECONDARY_HEIGHT = 28;
	public final static int SECONDARY_SPACING = 7;
	public final static int SECONDARY_PANEL_RIGHT_MARGIN = 7;
	
	public final static int PRIMARY_SPEED = 12;
	public final static int SECONDARY_SPEED = 12;
	/**
	 * This has the same value as DesignSettings.SLIDE_COLLAPSE_TIMEOUT but is a separate constant,
	 * so changing one does not change the other.
	 */
	public static final int BUTTON_COLLAPSE_TIMEOUT = 212;
}
