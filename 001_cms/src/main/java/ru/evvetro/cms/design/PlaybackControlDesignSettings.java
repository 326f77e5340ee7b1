/*
 * Supplies the colours and the button images for the playback control area. Six buttons (reverse
 * fast, reverse, reverse stop, play, stop and fast) each have four images, one per state: normal,
 * hover, down and disable. Every getter hands DesignSettings.getImage a key and a resource path
 * under icons/playback/panel/, so the code that switches button states only has to choose which
 * getter to call. Colours are fixed at class initialisation through DesignSettings.getColor.
 */
package ru.evvetro.cms.design;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Design settings for the Playback control area.
 */
public class PlaybackControlDesignSettings {

    /**
     * The area background is a mid grey (143). Both top composites are darker, and the left one
     * (72) is lighter than the right one (56).
     */
    public static final Color BG_COLOR = DesignSettings.getColor(143, 143, 143);

    public static final Color TOP_LEFT_COMPOSITE_COLOR = DesignSettings
            .getColor(72, 72, 72);

    public static final Color TOP_RIGHT_COMPOSITE_COLOR = DesignSettings
            .getColor(56, 56, 56);

    /**
     * Buttons go from 131 on each component when inactive to 166 under the pointer.
     */
    public static final Color INACTIVE_BUTTON_COLOR = DesignSettings.getColor(
            131, 131, 131);

    public static final Color HOVER_BUTTON_COLOR = DesignSettings.getColor(166,
            166, 166);

    /**
     * The foreground is black, with 0 on every component.
     */
    public static final Color FG_COLOR = DesignSettings.getColor(0, 0, 0);

    /**
     * ROOT_PATH and every path below are built only from string literals, so they are compile-time
     * constants. Each path is ROOT_PATH plus a file name, for example
     * icons/playback/panel/panel_button_play_normal.png.
     */
    private static final String ROOT_PATH = "icons/playback/panel/";

    private static final String REVERSE_FAST_NORMAL = ROOT_PATH
            + "panel_button_reverse_fast_normal.png";
    private static final String REVERSE_FAST_HOVER = ROOT_PATH
            + "panel_button_reverse_fast_hover.png";
    private static final String REVERSE_FAST_DOWN = ROOT_PATH
            + "panel_button_reverse_fast_down.png";
    private static final String REVERSE_FAST_DISABLE = ROOT_PATH
            + "panel_button_reverse_fast_disable.png";
    private static final String REVERSE_NORMAL = ROOT_PATH
            + "panel_button_reverse_normal.png";
    private static final String REVERSE_HOVER = ROOT_PATH
            + "panel_button_reverse_hover.png";
    private static final String REVERSE_DOWN = ROOT_PATH
            + "panel_button_reverse_down.png";
    private static final String REVERSE_DISABLE = ROOT_PATH
            + "panel_button_reverse_disable.png";
    private static final String REVERSE_STOP_NORMAL = ROOT_PATH
            + "panel_button_reverse_stop_normal.png";
    private static final String REVERSE_STOP_HOVER = ROOT_PATH
            + "panel_button_reverse_stop_hover.png";
    private static final String REVERSE_STOP_DOWN = ROOT_PATH
            + "panel_button_reverse_stop_down.png";
    private static final String REVERSE_STOP_DISABLE = ROOT_PATH
            + "panel_button_reverse_stop_disable.png";
    private static final String PLAY_NORMAL = ROOT_PATH
            + "panel_button_play_normal.png";
    private static final String PLAY_HOVER = ROOT_PATH
            + "panel_button_play_hover.png";
    private static final String PLAY_DOWN = ROOT_PATH
            + "panel_button_play_down.png";
    private static final String PLAY_DISABLE = ROOT_PATH
            + "panel_button_play_disable.png";
    private static final String STOP_NORMAL = ROOT_PATH
            + "panel_button_stop_normal.png";
    private static final String STOP_HOVER = ROOT_PATH
            + "panel_button_stop_hover.png";
    private static final String STOP_DOWN = ROOT_PATH
            + "panel_button_stop_down.png";
    private static final String STOP_DISABLE = ROOT_PATH
            + "panel_button_stop_disable.png";
    private static final String FAST_NORMAL = ROOT_PATH
            + "panel_button_fast_normal.png";
    private static final String FAST_DOWN = ROOT_PATH
            + "panel_button_fast_down.png";
    private static final String FAST_HOVER = ROOT_PATH
            + "panel_button_fast_hover.png";
    private static final String FAST_DISABLE = ROOT_PATH
            + "panel_button_fast_disable.png";

    /**
     * PREFIX comes from Class.getName, so it is not a compile-time constant. It must stay declared
     * above the keys that read it, because Java rejects a static initializer that reads a later
     * static field by its simple name.
     */
    private static final String PREFIX = PlaybackControlDesignSettings.class
            .getName();

    /**
     * Each key here is PREFIX plus a dot plus the image's file name without .png, for example
     * ru.evvetro.cms.design.PlaybackControlDesignSettings.panel_button_reverse_fast_normal.
     */
    private static final String REVERSE_FAST_NORMAL_KEY = PREFIX
            + ".panel_button_reverse_fast_normal";
    private static final String REVERSE_FAST_HOVER_KEY = PREFIX
            + ".panel_button_reverse_fast_hover";
    private static final String REVERSE_FAST_DOWN_KEY = PREFIX
            + ".panel_button_reverse_fast_down";
    private static final String REVERSE_FAST_DISABLE_KEY = PREFIX
            + ".panel_button_reverse_fast_disable";
    private static final String REVERSE_NORMAL_KEY = PREFIX
            + ".panel_button_reverse_normal";
    private static final String REVERSE_HOVER_KEY = PREFIX
            + ".panel_button_reverse_hover";
    private static final String REVERSE_DOWN_KEY = PREFIX
            + ".panel_button_reverse_down";
    private static final String REVERSE_DISABLE_KEY = PREFIX
            + ".panel_button_reverse_disable";
    private static final String REVERSE_STOP_NORMAL_KEY = PREFIX
            + ".panel_button_reverse_stop_normal";
    private static final String REVERSE_STOP_HOVER_KEY = PREFIX
            + ".panel_button_reverse_stop_hover";
    private static final String REVERSE_STOP_DOWN_KEY = PREFIX
            + ".panel_button_reverse_stop_down";
    private static final String REVERSE_STOP_DISABLE_KEY = PREFIX
            + ".panel_button_reverse_stop_disable";
    private static final String PLAY_NORMAL_KEY = PREFIX
            + ".panel_button_play_normal";
    private static final String PLAY_HOVER_KEY = PREFIX
            + ".panel_button_play_hover";
    private static final String PLAY_DOWN_KEY = PREFIX
            + ".panel_button_play_down";
    private static final String PLAY_DISABLE_KEY = PREFIX
            + ".panel_button_play_disable";
    private static final String STOP_NORMAL_KEY = PREFIX
            + ".panel_button_stop_normal";
    private static final String STOP_HOVER_KEY = PREFIX
            + ".panel_button_stop_hover";
    private static final String STOP_DOWN_KEY = PREFIX
            + ".panel_button_stop_down";
    private static final String STOP_DISABLE_KEY = PREFIX
            + ".panel_button_stop_disable";
    private static final String FAST_NORMAL_KEY = ".panel_button_fast_normal";
    private static final String FAST_DOWN_KEY = ".panel_button_fast_down";
    private static final String FAST_HOVER_KEY = ".panel_button_fast_hover";
    private static final String FAST_DISABLE_KEY = ".panel_button_fast_disable";

    /**
     * Reverse fast button: there is one getter per state, and each returns what getImage gives for
     * the matching REVERSE_FAST key and path. The caller picks the getter that fits the button's
     * current state.
     */
    public static Image getReverseFastNormalImage() {
        return DesignSettings.getImage(REVERSE_FAST_NORMAL_KEY,
                REVERSE_FAST_NORMAL);
    }

    /**
     * The hover state loads panel_button_reverse_fast_hover.png under the key that ends in the
     * same name.
     */
    public static Image getReverseFastHoverImage() {
        return DesignSettings.getImage(REVERSE_FAST_HOVER_KEY,
                REVERSE_FAST_HOVER);
    }

    /**
     * The down state is for a pressed button; its key and path both end in reverse_fast_down.
     */
    public static Image getReverseFastDownImage() {
        return DesignSettings.getImage(REVERSE_FAST_DOWN_KEY,
                REVERSE_FAST_DOWN);
    }

    /**
     * The disable state completes the reverse fast set with panel_button_reverse_fast_disable.png.
     */
    public static Image getReverseFastDisableImage() {
        return DesignSettings.getImage(REVERSE_FAST_DISABLE_KEY,
                REVERSE_FAST_DISABLE);
    }

    /**
     * Reverse button: the same four states, with each getter joining one REVERSE_*_KEY to the
     * REVERSE_* path of the same state.
     */
    public static Image getReverseNormalImage() {
        return DesignSettings.getImage(REVERSE_NORMAL_KEY, REVERSE_NORMAL);
    }

    public static Image getReverseHoverImage() {
        return DesignSettings.getImage(REVERSE_HOVER_KEY, REVERSE_HOVER);
    }

    public static Image getReverseDownImage() {
        return DesignSettings.getImage(REVERSE_DOWN_KEY, REVERSE_DOWN);
    }

    public static Image getReverseDisableImage() {
        return DesignSettings.getImage(REVERSE_DISABLE_KEY, REVERSE_DISABLE);
    }

    /**
     * Reverse stop button: keys and paths share the reverse_stop part, so for example the disable
     * getter loads panel_button_reverse_stop_disable.png.
     */
    public static Image getReverseStopNormalImage() {
        return DesignSettings.getImage(REVERSE_STOP_NORMAL_KEY,
                REVERSE_STOP_NORMAL);
    }

    public static Image getReverseStopHoverImage() {
        return DesignSettings.getImage(REVERSE_STOP_HOVER_KEY,
                REVERSE_STOP_HOVER);
    }

    public static Image getReverseStopDownImage() {
        return DesignSettings.getImage(REVERSE_STOP_DOWN_KEY,
                REVERSE_STOP_DOWN);
    }

    public static Image getReverseStopDisableImage() {
        return DesignSettings.getImage(REVERSE_STOP_DISABLE_KEY,
                REVERSE_STOP_DISABLE);
    }

    /**
     * Play button: getters for the normal, hover, down and disable states, each using the PLAY key
     * and path of that state.
     */
    public static Image getPlayNormalImage() {
        return DesignSettings.getImage(PLAY_NORMAL_KEY, PLAY_NORMAL);
    }

    public static Image getPlayHowerImage() {
        return DesignSettings.getImage(PLAY_HOVER_KEY, PLAY_HOVER);
    }

    public static Image getPlayDownImage() {
        return DesignSettings.getImage(PLAY_DOWN_KEY, PLAY_DOWN);
    }

    public static Image getPlayDisableImage() {
        return DesignSettings.getImage(PLAY_DISABLE_KEY, PLAY_DISABLE);
    }

    /**
     * Stop button: this set is separate from the reverse stop set above, because its paths point
     * at the panel_button_stop_* files.
     */
    public static Image getStopNormalImage() {
        return DesignSettings.getImage(STOP_NORMAL_KEY, STOP_NORMAL);
    }

    public static Image getStopHoverImage() {
        return DesignSettings.getImage(STOP_HOVER_KEY, STOP_HOVER);
    }

    public static Image getStopDownImage() {
        return DesignSettings.getImage(STOP_DOWN_KEY, STOP_DOWN);
    }

    public static Image getStopDisableImage() {
        return DesignSettings.getImage(STOP_DISABLE_KEY, STOP_DISABLE);
    }

    /**
     * Fast button: here the down getter comes before the hover getter, but each getter still pairs
     * the FAST key and FAST path of one state.
     */
    public static Image getFastNormalImage() {
        return DesignSettings.getImage(FAST_NORMAL_KEY, FAST_NORMAL);
    }

    public static Image getFastDownImage() {
        return DesignSettings.getImage(FAST_DOWN_KEY, FAST_DOWN);
    }

    public static Image getFastHoverImage() {
        return DesignSettings.getImage(FAST_HOVER_KEY, FAST_HOVER);
    }

    /**
     * With this disable getter, each of the 24 button images (six buttons, four states) has
     * exactly one getter.
     */
    public static Image getFastDisableImage() {
        return DesignSettings.getImage(FAST_DISABLE_KEY, FAST_DISABLE);
    }

}
