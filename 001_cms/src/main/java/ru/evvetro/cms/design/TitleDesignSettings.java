/*
 * Defines the title view's colours and sizes, and extends DesignSettings so that getColor is
 * called here without a class name.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;

/**
 * Title view design settings.
 */
public class TitleDesignSettings extends DesignSettings {

    public static final Color COLOR = getColor(155, 37, 63);

    /**
     * The MD colours and the CLOSE colours use the same components for normal, hover and down
     * (172, 42, 70, then 185, 48, 76, then 220, 69, 100), and each state is lighter than the one
     * before.
     */
    public static final Color MD_NORMAL = getColor(172, 42, 70);
    public static final Color MD_HOVER = getColor(185, 48, 76);
    public static final Color MD_DOWN = getColor(220, 69, 100);

    public static final Color PIN_NORMAL = getColor(102, 3, 21);
    public static final Color PIN_HOVER = getColor(125, 18, 36);
    /**
     * A selected pin has the same components as an unselected one until it is hovered. It then
     * takes the components of MD_NORMAL (172, 42, 70) instead of those of PIN_HOVER.
     */
    public static final Color PIN_SELECTED_NORMAL = getColor(102, 3, 21);
    public static final Color PIN_SELECTED_HOVER = getColor(172, 42, 70);

    public static final Color CLOSE_NORMAL = getColor(172, 42, 70);
    public static final Color CLOSE_HOVER = getColor(185, 48, 76);
    public static final Color CLOSE_DOWN = getColor(220, 69, 100);

    public static final int HEIGHT = 41;

    public static final int PIN_SIZE = 22;

    public static final int CLOSE_WIDTH = 42;

    public static final int LOGO_TO_BREADCRUMB = 65;

    public static final int PIN_TO_CLOSE = 10;

    public static final int MD_WIDTH = 109;

}
