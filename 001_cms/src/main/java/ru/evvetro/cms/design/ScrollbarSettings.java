/*
 * Keeps the scrollbar's state colours and its arrow and thumb images in one static holder. Colours
 * are fixed at class initialisation, and each image getter passes DesignSettings.getImage a key
 * built from this class's name together with a path under icons/scrollbar.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Scrollbar design settings.
 */
public class ScrollbarSettings {
    // Colors
    public static final Color NORMAL_COLOR = DesignSettings.getColor(115, 115,
            115);
    /**
     * Pressed parts are darker and hovered parts lighter than normal ones: 80 and 152 against 115
     * on each component.
     */
    public static final Color DOWN_COLOR = DesignSettings.getColor(80, 80, 80);
    public static final Color HOVER_COLOR = DesignSettings.getColor(152, 152,
            152);

    /**
     * Fully qualified class name, so the keys read
     * ru.evvetro.cms.design.ScrollbarSettings.downImage and so on.
     */
    private static final String PREFIX = ScrollbarSettings.class.getName();

    // Image keys
    private static final String DOWN_KEY = PREFIX + ".downImage";
    private static final String RIGHT_KEY = PREFIX + ".rightImage";
    private static final String UP_KEY = PREFIX + ".upImage";
    private static final String LEFT_KEY = PREFIX + ".leftImage";
    private static final String H_THUMB_KEY = PREFIX + ".hThumbImage";
    private static final String V_THUMB_KEY = PREFIX + ".vThumbImage";

    // Images' accessors
    public static Image getDownImage() {
        return DesignSettings.getImage(DOWN_KEY, "icons/scrollbar/down.png");
    }

    public static Image getRightImage() {
        return DesignSettings.getImage(RIGHT_KEY, "icons/scrollbar/right.png");
    }

    public static Image getUpImage() {
        return DesignSettings.getImage(UP_KEY, "icons/scrollbar/up.png");
    }

    public static Image getLeftImage() {
        return DesignSettings.getImage(LEFT_KEY, "icons/scrollbar/left.png");
    }

    /**
     * Horizontal and vertical thumbs each have their own image (hThumb.png, vThumb.png) and their
     * own key, so each orientation is drawn with its own picture.
     */
    public static Image getHThumbImage() {
        return DesignSettings
                .getImage(H_THUMB_KEY, "icons/scrollbar/hThumb.png");
    }

    public static Image getVThumbImage() {
        return DesignSettings
                .getImage(V_THUMB_KEY, "icons/scrollbar/vThumb.png");
    }

}
