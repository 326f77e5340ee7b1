/*
 * Lists two horizontal scroll alignment choices; toString returns each choice's readable label.
 */
package ru.evvetro.cms.widgets.recordsdiagram.policy;

public enum HScrollPolicy {
    LEFT_ALIGNED("Left aligned"), NOT_ALIGNED("Not aligned");

    String desc;

    HScrollPolicy(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
