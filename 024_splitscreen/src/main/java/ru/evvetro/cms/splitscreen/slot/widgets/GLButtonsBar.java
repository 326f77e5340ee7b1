/*
 * Holds a screenshot button and an audio toggle button side by side on a transparent composite,
 * and positions the whole bar inside or below a slot. Each button is created on first request,
 * reused afterwards and drawn from the bar's shared texture. Showing the bar shows its children,
 * and background changes reach the children only as alpha.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Класс отвечает за отображение кнопок на слоте <br>
 */
public class GLButtonsBar extends GLComposite {

    /**
     * Fully transparent, so only the buttons are visible.
     */
    private final GLColor fbackground = new GLColor(0, 0, 0, 0);

    private GLSlotButton screenShot;
    private GLAudioToggleButton audioOff;

    private final TextureModule texture;

    private static Point SCREENSHOT_BTN_SIZE = new Point(19, 19);
    private static Point AUDIOOFF_BTN_SIZE = new Point(19, 19);
    private static int H_INTERVAL = 3;

    /**
     * 19 + 3 + 19 + 3 = 44 px, that is, both buttons, each followed by the gap.
     */
    private static int WIDTH =
            SCREENSHOT_BTN_SIZE.x + H_INTERVAL + AUDIOOFF_BTN_SIZE.x +
                    H_INTERVAL;
    /**
     * 19 px, the taller of the two buttons.
     */
    private static int HEIGHT =
            Math.max(SCREENSHOT_BTN_SIZE.y, AUDIOOFF_BTN_SIZE.y);

    /**
     * Конструктор
     * 
     * @param parent
     * @param texture
     */
    public GLButtonsBar(GLComposite parent, TextureModule texture) {
        super(parent);
        this.texture = texture;

        setEventsReceiver(false);

        background = fbackground;
    }

    /**
     * @return кнопка "СКРИНШОТ"
     */
    public GLSlotButton createScreenShotButton() {
        // Repeated calls return the same button; its front icon is 14x14 on a 19x19 back.
        if (screenShot == null) {
            screenShot = new GLSlotButton(this, texture);
            screenShot.setBack(ResourceMap.BUTTON_BACK, ResourceMap.BUTTON_BACK_OVER);
            screenShot.setFront(ResourceMap.SCREENSHOT, ResourceMap.SCREENSHOT_OVER, new Point(14, 14));
            screenShot.setBounds(0, 0, SCREENSHOT_BTN_SIZE.x,
                    SCREENSHOT_BTN_SIZE.y);
        }
        return screenShot;
    }

    /**
     * @return кнопка включения/отключения звука
     */
    public GLAudioToggleButton createAudioOffButton() {
        if (audioOff == null) {
            audioOff = new GLAudioToggleButton(this, texture);
            audioOff.setBack(ResourceMap.BUTTON_BACK, ResourceMap.BUTTON_BACK_OVER);
            audioOff.setFront(ResourceMap.AUDIOON, ResourceMap.AUDIOON_OVER, new Point(10, 10));
            audioOff.setToggled(ResourceMap.AUDIOOFF, ResourceMap.AUDIOOFF_OVER);
            // Starts one button width plus the gap from the left, at x = 22.
            audioOff.setBounds(SCREENSHOT_BTN_SIZE.x + H_INTERVAL, 0,
                    AUDIOOFF_BTN_SIZE.x, AUDIOOFF_BTN_SIZE.y);
        }
        return audioOff;
    }

    /**
     * @return минимальные размеры окна
     */
    public GLRectangle getMinimalSize() {
        // Returns the fixed 44 x 19 computed above, not the bar's current bounds.
        return new GLRectangle(0, 0, WIDTH, HEIGHT);
    }

    /**
     * задание координат бара кнопок на слоте
     * 
     * @param x
     * @param bottomY
     * @param slotWidth
     */
    public void setBoundsInSlot(int x, double bottomY, double slotWidth) {
        // Aligns the bar's bottom edge with bottomY and stretches the bar to the slot width.
        setBounds(x, bottomY - HEIGHT, slotWidth, HEIGHT);
    }

    /**
     * задание координат бара кнопок за пределами слота
     * 
     * @param slotBounds
     *            - координаты слота
     */
    public void setBoundsOutSlot(GLRectangle slotBounds) {
        // Places the bar directly under the slot with a fixed width of 255.
        setBounds(slotBounds.x, slotBounds.y + slotBounds.height, 255, HEIGHT);
    }

    @Override
    public void show(boolean setAlphaToOne) {
        // setAlphaToOne is ignored: the bar itself always gets false and each child gets true.
        super.show(false);
        for (GLWidget control : getChildren()) {
            control.show(true);
        }
    }

    @Override
    public void setBackground(GLColor background) {
        // The colour is not stored; only its alpha reaches the children, so fading the bar fades
        // the buttons.
        for (GLWidget control : getChildren()) {
            control.setAlpha(background.alpha);
        }
    }

}
