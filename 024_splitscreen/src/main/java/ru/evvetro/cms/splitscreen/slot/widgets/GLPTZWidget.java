/*
 * Builds a camera-direction pad: a composite textured with the PTZ background, holding one
 * single-texture button per requested direction. Each PTZButton constant pairs a normal and a
 * hover texture rectangle with fixed bounds in the pad. addButton turns one constant into a button
 * and returns it, so the caller can attach a handler such as GLPTZButtonListener. Showing or
 * fading the pad shows or fades all its buttons.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Класс отвечает за создание кнопок для изменения положения камеры <br>
 */
public class GLPTZWidget extends GLComposite {

    /* Определение кнопок изменения положения камеры */
    public enum PTZButton {

        /**
         * The bounds put the four arrows on the edges, HOME in the middle and the diagonals
         * between them. For example, UP is at (28, 6) with size 13x8, DOWN at (28, 53), LEFT at
         * (7, 27) and RIGHT at (53, 27).
         */
        UP(ResourceMap.PTZ_UP, ResourceMap.PTZ_UP_OVER, new GLRectangle(28, 6, 13, 8)), DOWN(ResourceMap.PTZ_DOWN,
                ResourceMap.PTZ_DOWN_OVER, new GLRectangle(28, 53, 13, 8)), LEFT(ResourceMap.PTZ_LEFT,
                ResourceMap.PTZ_LEFT_OVER, new GLRectangle(7, 27, 8, 14)), RIGHT(ResourceMap.PTZ_RIGHT,
                ResourceMap.PTZ_RIGHT_OVER, new GLRectangle(53, 27, 8, 14)), HOME(ResourceMap.PTZ_HOME,
                ResourceMap.PTZ_HOME_OVER, new GLRectangle(27, 27, 13, 13)), UPRIGHT(
                ResourceMap.PTZ_UP_RIGHT, ResourceMap.PTZ_UP_RIGHT_OVER,
                new GLRectangle(44, 13, 11, 11)), UPLEFT(ResourceMap.PTZ_UP_LEFT,
                ResourceMap.PTZ_UP_LEFT_OVER, new GLRectangle(14, 13, 11, 11)), DOWNLEFT(
                ResourceMap.PTZ_DOWN_LEFT, ResourceMap.PTZ_DOWN_LEFT_OVER, new GLRectangle(14, 44, 11,
                        11)), DOWNRIGHT(ResourceMap.PTZ_DOWN_RIGHT, ResourceMap.PTZ_DOWN_RIGHT_OVER,
                new GLRectangle(44, 44, 11, 11));

        /**
         * Read directly by addButton; normal also serves as the pressed state.
         */
        GLRectangle normal;
        GLRectangle over;
        GLRectangle bounds;

        private PTZButton(GLRectangle normal, GLRectangle over,
                GLRectangle bounds) {
            this.normal = normal;
            this.over = over;
            this.bounds = bounds;
        }
    }

    private final TextureModule texture;

    /**
     * Конструктор используемый для создания кнопок
     * 
     * @param parent
     *            - родительский композит
     * @param texture
     *            - текстура
     */
    public GLPTZWidget(GLComposite parent, TextureModule texture) {
        super(parent);
        this.texture = texture;
    }

    /**
     * @param button
     *            - кнопки
     * @return кнопка
     */
    public GLButtonOneTexture addButton(PTZButton button) {
        // The pad's background texture is set on every call, so a pad with no added button never
        // receives it.
        setTextureModule(texture);
        setTextureBounds(ResourceMap.PTZ_BACK);

        // A new button is created on every call, so adding the same direction twice yields two
        // buttons with the same bounds.
        GLButtonOneTexture b = new GLButtonOneTexture(this, texture);
        b.setStates(button.normal, button.over, button.normal);
        b.setBounds(button.bounds);

        return b;
    }

    @Override
    public void show(boolean setAlphaToOne) {
        // setAlphaToOne is ignored; the pad and all its buttons are always shown with true.
        super.show(true);
        for (GLWidget control : getChildren()) {
            control.show(true);
        }
    }

    @Override
    public void setAlpha(double alpha) {
        super.setAlpha(alpha);
        for (GLWidget control : getChildren()) {
            // Children get background.alpha as it stands after super.setAlpha, not the alpha
            // argument itself.
            control.setAlpha(background.alpha);
        }
    }

}
