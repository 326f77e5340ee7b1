/*
 * Holds the diagram's layout sizes and its horizontal scroll policy as string entries in a
 * java.util.Properties object backed by a defaults table. Each typed getter reads the string
 * stored under the name of a nested enum constant and parses it, and each setter stores
 * String.valueOf of its argument. A key that was never set or loaded resolves to its default. load
 * merges entries from a stream and store writes them back.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import ru.evvetro.cms.widgets.recordsdiagram.policy.HScrollPolicy;

public class DiagramProperties {
    /**
     * The defaults are passed as the backing table rather than copied in, so lookups fall back to
     * them but store writes only entries set or loaded on this object.
     */
    private final Properties properties = new Properties(getDefaults());

    /**
     * Called from the field initializer during construction, so an override runs before the
     * subclass's own fields are initialized and must not rely on them. Keys are enum constant
     * names, for example TIME_SCALE_HEIGHT maps to "72"; renaming a constant makes values stored
     * under the old name fall back to the default.
     */
    protected Properties getDefaults() {
        Properties properties = new Properties();
        properties.setProperty(TimeScaleProps.TIME_SCALE_HEIGHT.name(), "72");
        properties.setProperty(TimeScaleProps.TIME_SCALE_GAUGES.name(), "2");
        properties.setProperty(TimeScaleProps.TIME_SCALE_GAUGE_HEIGHT.name(), "32");
        properties.setProperty(TimeScaleProps.MOUSE_WHEEL_SCALE_FACTOR.name(), "2.5");

        properties.setProperty(SectionProps.SECTION_HEADER_HEIGHT.name(), "21");
        properties.setProperty(SectionProps.SECTION_LOADING_AREA_HEIGHT.name(), "41");
        properties.setProperty(SectionProps.SECTION_BOTTOM_SEPARATOR_HEIGHT.name(), "5");

        properties.setProperty(TrackProps.TRACK_HEADER_WIDTH.name(), "192");
        properties.setProperty(TrackProps.TRACK_SEPARATOR_LINE_HEIGHT.name(), "6");
        properties.setProperty(TrackProps.TRACK_HEIGHT.name(), "21");

        properties.setProperty(RecordProps.RECORD_HEIGHT.name(), "20");
        properties.setProperty(TimeMarkerProps.TIME_MARKER_WIDTH.name(), "2");

        // The scroll policy is keyed by the enum's simple class name and stored as a constant
        // name, which getScrollPolicy turns back into the enum.
        properties.setProperty(HScrollPolicy.class.getSimpleName(), HScrollPolicy.LEFT_ALIGNED.name());

        return properties;
    }

    /**
     * Reads a property list (key and element pairs) from the input stream.
     *
     * @param inStream the input stream.
     * @throws IOException
     */
    public void load(InputStream inStream) throws IOException {
        // Entries read from the stream replace those with the same key; keys absent from the
        // stream keep their current or default value.
        properties.load(inStream);
    }

    /**
     * Writes this properties list (key and element pairs) in this Properties
     * object to the specified output stream.
     *
     * @param out            an output stream.
     * @param comments       a description of the property list.
     * @throws IOException
     */
    public void store(OutputStream out, String comments) throws IOException {
        // Default values are not written, only entries that were set or loaded on this object.
        properties.store(out, comments);
    }

    // TimeScale-specific properties
    public void setTimeScaleHeight(int height) {
        properties.setProperty(TimeScaleProps.TIME_SCALE_HEIGHT.name(), String.valueOf(height));
    }

    public int getTimeScaleHeight() {
        // Throws NumberFormatException if a loaded value is not a whole number; every int getter
        // below behaves the same way.
        return Integer.parseInt(properties.getProperty(TimeScaleProps.TIME_SCALE_HEIGHT.name()));
    }

    public void setTimeScaleGauges(int numberOfRows) {
        properties.setProperty(TimeScaleProps.TIME_SCALE_GAUGES.name(), String.valueOf(numberOfRows));
    }

    public int getTimeScaleGauges() {
        return Integer.parseInt(properties.getProperty(TimeScaleProps.TIME_SCALE_GAUGES.name()));
    }

    public void setTimeScaleGaugeHeight(int rowHeight) {
        properties.setProperty(TimeScaleProps.TIME_SCALE_GAUGE_HEIGHT.name(), String.valueOf(rowHeight));
    }

    public int getTimeScaleGaugeHeight() {
        return Integer.parseInt(properties.getProperty(TimeScaleProps.TIME_SCALE_GAUGE_HEIGHT.name()));
    }

    public void setMouseWheelScaleFactor(double scaleFactor) {
        // Stored in Double's string form, so 2.5 becomes "2.5", which the getter parses back.
        properties.setProperty(TimeScaleProps.MOUSE_WHEEL_SCALE_FACTOR.name(), String.valueOf(scaleFactor));
    }

    public double getMouseWheelScaleFactor() {
        return Double.parseDouble(properties.getProperty(TimeScaleProps.MOUSE_WHEEL_SCALE_FACTOR.name()));
    }

    // Section-specific properties
    public void setSectionHeaderHeight(int height) {
        properties.setProperty(SectionProps.SECTION_HEADER_HEIGHT.name(), String.valueOf(height));
    }

    public int getSectionHeaderHeight() {
        return Integer.parseInt(properties.getProperty(SectionProps.SECTION_HEADER_HEIGHT.name()));
    }

    public void setSectionLoadingAreaHeight(int height) {
        properties.setProperty(SectionProps.SECTION_LOADING_AREA_HEIGHT.name(), String.valueOf(height));
    }

    public int getSectionLoadingAreaHeight() {
        return Integer.parseInt(properties.getProperty(SectionProps.SECTION_LOADING_AREA_HEIGHT.name()));
    }

    public void setSectionBottomSeparatorHeight(int height) {
        properties.setProperty(SectionProps.SECTION_BOTTOM_SEPARATOR_HEIGHT.name(), String.valueOf(height));
    }

    public int getSectionBottomSeparatorHeight() {
        return Integer.parseInt(properties.getProperty(SectionProps.SECTION_BOTTOM_SEPARATOR_HEIGHT.name()));
    }

    // Track-specific properties
    public void setTrackHeaderWidth(int width) {
        properties.setProperty(TrackProps.TRACK_HEADER_WIDTH.name(), String.valueOf(width));
    }

    public int getTrackHeaderWidth() {
        return Integer.parseInt(properties.getProperty(TrackProps.TRACK_HEADER_WIDTH.name()));
    }

    public void setTrackSeparatorLineHeight(int width) {
        properties.setProperty(TrackProps.TRACK_SEPARATOR_LINE_HEIGHT.name(), String.valueOf(width));
    }

    public int getTrackSeparatorLineHeight() {
        return Integer.parseInt(properties.getProperty(TrackProps.TRACK_SEPARATOR_LINE_HEIGHT.name()));
    }

    public void setTrackHeight(int height) {
        properties.setProperty(TrackProps.TRACK_HEIGHT.name(), String.valueOf(height));
    }

    public int getTrackHeight() {
        return Integer.parseInt(properties.getProperty(TrackProps.TRACK_HEIGHT.name()));
    }

    // Record-specific properties
    public void setRecordHeight(int height) {
        properties.setProperty(RecordProps.RECORD_HEIGHT.name(), String.valueOf(height));
    }

    public int getRecordHeight() {
        return Integer.parseInt(properties.getProperty(RecordProps.RECORD_HEIGHT.name()));
    }

    // TimeMarker-specific properties
    public void setTimeMarkerWidth(int width) {
        properties.setProperty(TimeMarkerProps.TIME_MARKER_WIDTH.name(), String.valueOf(width));
    }

    public int getTimeMarkerWidth() {
        return Integer.parseInt(properties.getProperty(TimeMarkerProps.TIME_MARKER_WIDTH.name()));
    }

    public HScrollPolicy getScrollPolicy() {
        // valueOf throws IllegalArgumentException if the stored name matches no constant; the
        // fallback argument repeats the default already present in the defaults table.
        return HScrollPolicy.valueOf(properties.getProperty(HScrollPolicy.class.getSimpleName(), HScrollPolicy.LEFT_ALIGNED.name()));
    }

    public void setScrollPolicy(HScrollPolicy hScrollPolicy) {
        properties.setProperty(HScrollPolicy.class.getSimpleName(), hScrollPolicy.name());
    }

    /**
     * The constant names of these enums are the property keys used in stored files.
     */
    public enum TimeScaleProps {
        TIME_SCALE_HEIGHT, TIME_SCALE_GAUGES, TIME_SCALE_GAUGE_HEIGHT, MOUSE_WHEEL_SCALE_FACTOR
    }

    public enum SectionProps {
        SECTION_HEADER_HEIGHT, SECTION_LOADING_AREA_HEIGHT, SECTION_BOTTOM_SEPARATOR_HEIGHT
    }

    public enum TrackProps {
        TRACK_HEADER_WIDTH, TRACK_SEPARATOR_LINE_HEIGHT, TRACK_HEIGHT
    }

    public enum RecordProps {
        RECORD_HEIGHT
    }

    public enum TimeMarkerProps {
        TIME_MARKER_WIDTH
    }
}
