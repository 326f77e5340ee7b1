/*
 * Gathers the colours, sizes and icons used to paint the layout panel into one static holder, so
 * drawing code reads shared values instead of building its own. Colours come from
 * DesignSettings.getColor with three 0–255 components. Images come from DesignSettings.getImage,
 * which gets a key (this class's fully qualified name plus a suffix) and a resource path under
 * icons/layout. Fields are static and set once at class initialisation, and the image getters call
 * getImage on each use, so there is no instance state and no call order to keep.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Layout panel design settings.
 */
public class LayoutPanelDesignSettings {

    /**
     * Reuses the Color object held in DesignSettings.C_TITLE_COMPOSITE, so the panel background
     * always matches that title composite colour instead of having its own components.
     */
    public static final Color PANEL_BG_COLOR = DesignSettings.C_TITLE_COMPOSITE;
    /**
     * The separator is a mid grey (165 on each component), and PANEL_SEPARATOR_WIDTH gives its
     * thickness of 2.
     */
    public static final Color PANEL_SEPARATOR_COLOR = DesignSettings.getColor(165, 165, 165);
    public static final int PANEL_SEPARATOR_WIDTH = 2;

    public static final Color FONT_COLOR = DesignSettings.getColor(255, 255, 255);

    /**
     * Selected items are drawn darker than normal ones: 143 against 186 on each component.
     */
    public static final Color ITEM_NORMAL_COLOR = DesignSettings.getColor(186, 186, 186);
    public static final Color ITEM_SELECTED_COLOR = DesignSettings.getColor(143, 143, 143);

    public static final Color LAYOUT_CELL_COLOR = DesignSettings.getColor(246, 246, 246);

    /**
     * Empty preset cells are dark; filled ones have a hover variant that is lighter on every
     * component, so 139, 147, 98 becomes 191, 202, 136.
     */
    public static final Color PRESET_EMPTY_CELL_COLOR = DesignSettings.getColor(37, 44, 63);
    public static final Color PRESET_FULL_CELL_COLOR = DesignSettings.getColor(139, 147, 98);
    public static final Color PRESET_FULL_HOVER_CELL_COLOR = DesignSettings.getColor(191, 202,
            136);

    public static final Color NEW_PRESET_NORMAL_COLOR = DesignSettings.getColor(246, 246, 246);
    public static final Color NEW_PRESET_HOVER_COLOR = DesignSettings.getColor(255, 255, 255);
    public static final Color NEW_PRESET_FONT_COLOR = DesignSettings.getColor(157, 157, 157);
    public static final Color NEW_PRESET_CROSS_COLOR = DesignSettings.getColor(186, 186, 186);

    /**
     * ITEM_SIZE and INNER_RECT_SIZE are shared SWT Point objects whose x and y fields are public
     * and mutable, so callers must only read them or every later user sees the changed size. The
     * 46x36 inner rectangle leaves 16 of width and 26 of height inside the 62x62 item.
     */
    public static final Point ITEM_SIZE = new Point(62, 62);
    public static final Point INNER_RECT_SIZE = new Point(46, 36);

    /**
     * Holds the fully qualified name ru.evvetro.cms.design.LayoutPanelDesignSettings, which is put
     * in front of each image key so these keys differ from the ones other settings classes build
     * from their own names.
     */
    private static final String PREFIX = LayoutPanelDesignSettings.class
            .getName();

    private static final String LEFT_ARROW_NORMAL_IMAGE_KEY = PREFIX
            + ".leftArrowNormalImage";
    private static final String RIGHT_ARROW_NORMAL_IMAGE_KEY = PREFIX
            + ".rightArrowNormalImage";
    private static final String LEFT_ARROW_HOVER_IMAGE_KEY = PREFIX
            + ".leftArrowHoverImage";
    private static final String RIGHT_ARROW_HOVER_IMAGE_KEY = PREFIX
            + ".rightArrowHoverImage";

    private static final String DELETE_PRESET_NORMAL_IMAGE_KEY = PREFIX
            + ".deletePresetNormalImage";
    private static final String DELETE_PRESET_HOVER_IMAGE_KEY = PREFIX
            + ".deletePresetHoverImage";

    /**
     * Each getter pairs one fixed key with one fixed icon path, so a given key is always requested
     * together with the same file.
     */
    public static Image getLeftArrowImage_Normal() {
        return DesignSettings.getImage(LEFT_ARROW_NORMAL_IMAGE_KEY,
                "icons/layout/left_normal.png");
    }

    public static Image getRightArrowImage_Normal() {
        return DesignSettings.getImage(RIGHT_ARROW_NORMAL_IMAGE_KEY,
                "icons/layout/right_normal.png");
    }

    public static Image getDeletePresetImage_Normal() {
        return DesignSettings.getImage(DELETE_PRESET_NORMAL_IMAGE_KEY,
                "icons/layout/delete_preset_normal.png");
    }

    public static Image getDeletePresetImage_Hover() {
        return DesignSettings.getImage(DELETE_PRESET_HOVER_IMAGE_KEY,
                "icons/layout/delete_preset_hover.png");
    }

}
