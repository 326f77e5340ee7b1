/*
 * Lays out an icon and an info label, both taken from the state given to the constructor, inside a
 * slot. compose sizes the icon from the slot width, then puts the label beside the icon when both
 * fit across the slot, or under it when they do not. Either way the group is centred using only
 * the slot's width and height.
 */
package ru.evvetro.cms.splitscreen.slot.states.compositors;

import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.slot.states.CommonInfoState;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class CommonInfoStateCompositor implements SlotCompositor {

    private GLWidget icon;
    private GLLabel lInfo;

    public CommonInfoStateCompositor(CommonInfoState state) {
        this.icon = state.getIcon();
        this.lInfo = state.getInfo();
    }

    @Override
    public void compose(GLRectangle slotBounds) {
        GLRectangle b = slotBounds;
        double textAndIconWidth = lInfo.getTextWidth() + icon.getBounds().width + SplitScreenDesignSettings.SLOT_ICON_TEXT_X_DISTANCE;

        GLRectangle bIcon = icon.getBounds();
        // Slots narrower than 200 get a 57 by 57 icon (76 scaled by 0.75); wider slots get 76 by
        // 76.
        if (b.width < 200) {
            bIcon.width = 76;
            bIcon.width *= 0.75;
            bIcon.height = bIcon.width;
        } else {
            bIcon.width = 76;
            bIcon.height = 76;
        }

        // Side by side needs the summed width to leave at least 16 units of the slot width, so a
        // 300 wide slot allows up to 284.
        if (textAndIconWidth <= b.width - 16) {
            bIcon.y = (b.height - bIcon.height)/2;

            bIcon.x = (b.width - textAndIconWidth)/2;
            icon.setBounds(bIcon);

            lInfo.setLocation(bIcon.width + bIcon.x + SplitScreenDesignSettings.SLOT_ICON_TEXT_X_DISTANCE, (b.height - lInfo.getTextHeight())/2);
        } else {
            double textAndIconHeight = lInfo.getTextureBounds().height + icon.getBounds().height + SplitScreenDesignSettings.SLOT_ICON_TEXT_Y_DISTANCE;

            bIcon.x = (b.width - bIcon.width)/2;
            bIcon.y = (b.height - textAndIconHeight)/2;
            icon.setBounds(bIcon);

            lInfo.setLocation((b.width - lInfo.getTextWidth())/2, bIcon.y + bIcon.height + SplitScreenDesignSettings.SLOT_ICON_TEXT_Y_DISTANCE);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void cursorEnter() {
    }

    @Override
    public void cursorExit() {
    }

}
