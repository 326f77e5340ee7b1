/*
 * Places a close button in a non-empty slot, fades it when the cursor leaves and shows it at once
 * when the cursor enters. The constructor attaches the fade effect and release detaches it from
 * the shared button.
 */
package ru.evvetro.cms.splitscreen.slot.states.compositors;

import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.slot.states.NotEmptyState;
import ru.evvetro.cms.ui.opengl.effects.FadeEffect;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;

public class NotEmptyStateCompositor implements SlotCompositor {

    private final FadeEffect closeEffect = new FadeEffect();
    private GLButtonOneTexture closeBtn;

    public NotEmptyStateCompositor(NotEmptyState state) {
        this.closeBtn = state.getCloseBtn();
        this.closeBtn.addEffect(closeEffect);
    }

    @Override
    public void release() {
        this.closeBtn.removeEffect(closeEffect);
    }

    @Override
    public void compose(GLRectangle slotBounds) {
        GLRectangle bClose = SplitScreenDesignSettings.SLOT_CLOSE;

        // SLOT_CLOSE.x is counted back from the slot's right edge, so the button keeps its
        // distance from that edge on resize.
        closeBtn.setBounds(
            slotBounds.width - bClose.x,
            bClose.y,
            bClose.width,
            bClose.height);
    }

    @Override
    public void cursorEnter() {
        closeEffect.stop();
        closeBtn.show(true);
    }

    @Override
    public void cursorExit() {
        closeEffect.start();
    }
}
