/*
 * Lists two alignment choices applied after zooming; toString returns each choice's readable
 * label.
 */
package ru.evvetro.cms.widgets.recordsdiagram.policy;

public enum AlignAfterZoomPolicy {
    LEFT_ALIGNED("Align by left"),
    NOT_ALIGNED("Not aligned");

    String desc;

    AlignAfterZoomPolicy(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
