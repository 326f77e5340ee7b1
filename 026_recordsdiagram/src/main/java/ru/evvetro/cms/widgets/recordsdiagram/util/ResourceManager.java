/*
 * Hands out SWT colors and images for the records diagram. Fixed icons and system colors are
 * fetched on each call from DiagramDesignSettings, DesignSettings or the SWT Display. Each
 * instance keeps a cached palette of section and record colors plus device-state icons keyed by
 * Section. The palette is rebuilt whenever the requested total differs from the cached size, and
 * dispose only empties these collections.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;

/**
 * Class for managing SWT resources. Surrogate class.
 *
 */
public class ResourceManager {

    private final List<Color> sectionColors = new ArrayList<Color>();

    private final List<Color> recordColors = new ArrayList<Color>();

    private final Map<Section, Image> deviceIcons = new HashMap<Section, Image>();

    /* --------------------- PREFERENCES -------------------- */

    public static Color getColor(RGB rgb) {
        return DesignSettings.getColor(rgb);
    }

    /**
     * Display.getCurrent() is null on a thread that is not an SWT UI thread, so this instance
     * method must be called from the UI thread.
     */
    public Color getColor(int swtColor) {
        return Display.getCurrent().getSystemColor(swtColor);
    }

    /**
     * Uses Display.getDefault() rather than getCurrent(), so the system color can be looked up and
     * turned into an RGB value outside the UI thread.
     */
    public static RGB getRGB(int swtColor) {
        return Display.getDefault().getSystemColor(swtColor).getRGB();
    }

    public Image getRightArrow() {
        return DiagramDesignSettings.getRightImage();
    }

    public Image getDownArrow() {
        return DiagramDesignSettings.getDownImage();
    }

    public Image getReloadIcon() {
        return DiagramDesignSettings.getReloadImage();
    }
    
    public Image getDisconnectIcon() {
        return DiagramDesignSettings.getDisconnectImage();
    }
    
    public Image getErrorIcon() {
    	return DiagramDesignSettings.getErrorBigImage();
    }

    /**
     * Returns null for a section that has not yet been given an icon through setDeviceStateIcon.
     */
    public Image getDeviceStateIcon(Section section) {
        return deviceIcons.get(section);
    }

    public void setDeviceStateIcon(Section section, Image image) {
        this.deviceIcons.put(section, image);
    }

    /**
     * Returns the section color at the given position, regenerating the palette
     * when the total number of sections changes.
     */
    public Color getSectionColor(int position, int total) {
        // position must be below total, because the rebuilt list holds exactly total colors.
        if (total != sectionColors.size()) {
            generateColors(total);
        }
        return sectionColors.get(position);
    }

    public Color getRecordColor(int position, int total) {
        // Checks sectionColors rather than recordColors; this works because generateColors always
        // fills both lists to the same length.
        if (total != sectionColors.size()) {
            generateColors(total);
        }
        return recordColors.get(position);
    }

    private void generateColors(int total) {
        sectionColors.clear();
        recordColors.clear();
        // The RGB(float, float, float) constructor takes hue in degrees, saturation and
        // brightness, so both palettes share a hue and differ only in saturation and brightness.
        float colorVal = 1;
        float secHS = 0.5f;
        float secBrightness = 0.39f;
        float ratioHS = 0.5F;
        float ratioBrightness = 0.5F;

        RGB sectionColor = new RGB(colorVal, secHS, secBrightness);
        RGB ratioColor = new RGB(colorVal, ratioHS, ratioBrightness);
        while (total > 0) {
            sectionColors.add(getColor(sectionColor));
            recordColors.add(getColor(ratioColor));
            total--;
            // Hue advances 120 degrees and wraps with a 36 degree offset, so colors do not repeat.
            // For example, 1, 121, 241, then 361 becomes 1 + 36 = 37, then 157, 277, then 397
            // becomes 73.
            colorVal += 120;
            if (colorVal > 360) {
                colorVal = colorVal % 360;
                colorVal += 36;
            }
            sectionColor = new RGB(colorVal, secHS, secBrightness);
            ratioColor = new RGB(colorVal, ratioHS, ratioBrightness);
        }
    }

    /* --------------------- NON PREFERENCE-BASED RESOURCES -------------------- */

    public static Color getMarkerDragColor() {
        return DiagramDesignSettings.MARKER_DRAG_MODE_COLOR;
    }

    /* --------------------- MANAGEMENT -------------------- */

    public void dispose() {
        // Only empties the collections; the Color and Image objects are not disposed here.
        sectionColors.clear();
        recordColors.clear();
        deviceIcons.clear();
    }
}
