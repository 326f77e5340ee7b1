/*
 * Lays out a row of status icons on a slot composite, reusing one GLWidget per icon texture
 * rectangle across calls. setEventIcons hides every cached widget, then places and shows those for
 * the given icons; release disposes them all.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import java.util.HashMap;
import java.util.Map;

import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.slot.icons.SlotIcon;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Класс отвечает за контейнер иконок информации о состоянии слота
 * 
 * @see SlotIcon
 */
public class EventsBar {

    private GLComposite slot;
    /**
     * Keyed by the icon's texture rectangle, so icons with the same field share one widget and the
     * later icon sets its position.
     */
    private Map<GLRectangle, GLWidget> iconWidgets =
            new HashMap<GLRectangle, GLWidget>();

    public EventsBar(GLComposite slot) {
        this.slot = slot;
    }

    /**
     * @param icons - иконки для отображения
     */
    public void setEventIcons(SlotIcon[] icons) {
        // Hiding everything first makes icons absent from this call disappear, and a null array
        // just clears the bar.
        for (GLWidget iconWidget : iconWidgets.values())
            iconWidget.hide();

        if (icons == null)
            return;

        double x = SplitScreenDesignSettings.SLOT_EVENTS.x;
        double y = SplitScreenDesignSettings.SLOT_EVENTS.y;
        double width = SplitScreenDesignSettings.SLOT_EVENTS.width;
        double height = SplitScreenDesignSettings.SLOT_EVENTS.height;

        for (SlotIcon slotIcon : icons) {
            GLWidget iconWidget = iconWidgets.get(slotIcon.getField());
            if (iconWidget == null) {
                iconWidget = new GLWidget(slot);
                iconWidgets.put(slotIcon.getField(), iconWidget);
            }
            iconWidget.setBounds(x, y, width, height);
            iconWidget.setTextureModule(slotIcon.getTextureModule());
            iconWidget.setTextureBounds(slotIcon.getField());
            iconWidget.show();
            // Icons run left to right from SLOT_EVENTS: the icon at index n sits at SLOT_EVENTS.x
            // + n * (width + SLOT_EVENTS_DISTANCE).
            x += SplitScreenDesignSettings.SLOT_EVENTS_DISTANCE + width;
        }
    }

    /**
     * освобождение ресурсов
     */
    public void release() {
        for (GLWidget iconWidget : iconWidgets.values())
            iconWidget.dispose();

        // Clearing lets a later setEventIcons create fresh widgets instead of reusing disposed
        // ones.
        iconWidgets.clear();
    }
}
