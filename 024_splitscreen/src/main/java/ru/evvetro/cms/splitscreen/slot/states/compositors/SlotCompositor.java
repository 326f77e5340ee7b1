/*
 * Per-state slot layout: arrange widgets in bounds, react to cursor entry and exit, and release.
 */
package ru.evvetro.cms.splitscreen.slot.states.compositors;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

public interface SlotCompositor {
    void compose(GLRectangle bounds);
    void release();
    void cursorEnter();
    void cursorExit();
}
