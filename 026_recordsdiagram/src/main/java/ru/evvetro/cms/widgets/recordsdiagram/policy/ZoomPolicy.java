/*
 * Lists three zoom choices: marker in center, left aligned or center aligned; toString returns
 * each choice's readable label.
 */
package ru.evvetro.cms.widgets.recordsdiagram.policy;

public enum ZoomPolicy {
    MARKER_IN_CENTER("Marker in center"),
    LEFT_ALIGNED("Align to left"),
    CENTER_ALIGNED("Align to center");

    private final String desc;

    ZoomPolicy(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
