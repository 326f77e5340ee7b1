/*
 * Holds the menu's item geometry, colours and indicator icons as static values for the menu
 * drawing code. A menu item is measured as three columns between margins, with spacing between the
 * columns, and the minimum item width and height are derived from those pieces. The size fields
 * are public and not final, so they can be changed at run time. The derived minimums and the
 * margins copied from MENU_ITEM_LEFT_MARGIN are computed only once, when the class initialises.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Menu settings.
 */
public class MenuSettings {

    private static final String PREFIX = MenuSettings.class.getName();

    /** Menu item blocks size */
    public static int LEFT_COLUMN_WIDTH = 24;
    public static int CENTER_COLUMN_WIDTH = 64;
    public static int RIGHT_COLUMN_WIDTH = 24;
    public static int COLUMN_HEIGHT = 24;

    private static final String RADIO_IMAGE_KEY = PREFIX + ".radioImage";
    private static final String CASCADE_IMAGE_KEY = PREFIX + ".cascadeImage";

    /** Menu item blocks paddings */
    public static int MENU_ITEM_SPACING = 5;
    public static int MENU_ITEM_LEFT_MARGIN = 5;
    /**
     * Right, top and bottom margins copy the value MENU_ITEM_LEFT_MARGIN has at class
     * initialisation, so assigning a new left margin later leaves them unchanged.
     */
    public static int MENU_ITEM_RIGHT_MARGIN = MENU_ITEM_LEFT_MARGIN;
    public static int MENU_ITEM_TOP_MARGIN = MENU_ITEM_LEFT_MARGIN;
    public static int MENU_ITEM_BOTTOM_MARGIN = MENU_ITEM_LEFT_MARGIN;

    /**
     * Sums the row from left to right: 5 + 24 + 5 + 64 + 5 + 24 + 5 = 132. Because it is evaluated
     * once, changing a column width or margin afterwards leaves this at 132 unless it is
     * reassigned as well.
     */
    public static int MENU_ITEM_MIN_WIDTH = MENU_ITEM_LEFT_MARGIN
            + LEFT_COLUMN_WIDTH + MENU_ITEM_SPACING + CENTER_COLUMN_WIDTH
            + MENU_ITEM_SPACING + RIGHT_COLUMN_WIDTH + MENU_ITEM_RIGHT_MARGIN;
    /**
     * With the defaults this is 5 + 24 + 5 = 34, and it is evaluated once in the same way as the
     * width.
     */
    public static int MENU_ITEM_MIN_HEIGHT = MENU_ITEM_TOP_MARGIN
            + COLUMN_HEIGHT + MENU_ITEM_BOTTOM_MARGIN;

    public static final Color MENU_BG_COLOR = DesignSettings.getColor(212, 212,
            212);
    public static final Color MENU_ITEM_HOVER_COLOR = DesignSettings.getColor(
            186, 186, 186);

    /** Menu separator */
    public static int SEPARATOR_HEIGHT = 5;
    public static final Color SEPARATOR_COLOR = DesignSettings.getColor(162,
            162, 162);

    /**
     * Checkbox items reuse the checked image from CheckboxSettings rather than a menu-specific
     * icon.
     */
    public static Image getCheckboxItemImage() {
        return CheckboxSettings.getCheckedImage();
    }

    public static Image getRadioItemImage() {
        return DesignSettings.getImage(RADIO_IMAGE_KEY, "icons/menu/radio.png");
    }

    public static Image getCascadeItemImage() {
        return DesignSettings.getImage(CASCADE_IMAGE_KEY,
                "icons/menu/cascade.png");
    }
}
