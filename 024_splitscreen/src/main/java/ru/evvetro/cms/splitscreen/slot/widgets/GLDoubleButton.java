package ru.evvetro.cms.splitscreen.slot.widgets;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

/**
 * Класс отвечает за создание кнопок на слоте <br>
 */
public class GLDoubleButton extends GLComposite {

    private final GLButtonOneTexture first;
    private final GLButtonOneTexture second;

    /**
     * Конструктор используемый для создания кнопок
     * 
     * @param parent
     *            - родительский композит
     * @param texture
     *            - текстура
     */
    public GLDoubleButton(GLComposite parent, TextureModule texture) {
        super(parent);

        // Both buttons and the background share one texture, each taking a different rectangle of
        // it.
        first = new GLButtonOneTexture(this, texture);
        second = new GLButtonOneTexture(this, texture);

        this.setTextureModule(texture);
        this.setTextureBounds(ResourceMap.DOUBLEBUTTON_BACK);
    }

    /**
     * @param bounds
     *            - координаты кнопки на слоте
     * @param normal
     *            - текстурные координаты
     * @param over
     *            - текстурные координаты при наведении курсора мыши
     */
    public void setFirst(GLRectangle bounds, GLRectangle normal, GLRectangle over) {
        // Only two looks are used: the third state reuses the normal rectangle.
        first.setStates(normal, over, normal);
        first.setBounds(bounds);
    }

    /**
     * @param bounds
     *            - координаты кнопки на слоте
     * @param normal
     *            - текстурные координаты
     * @param over
     *            - текстурные координаты при наведении курсора мыши
     */
    public void setSecond(GLRectangle bounds, GLRectangle normal,
            GLRectangle over) {
        second.setStates(normal, over, normal);
        second.setBounds(bounds);
    }

    @Override
    public void show(boolean setAlphaToOne) {
        // The argument is ignored. The composite and both buttons are always shown at full alpha.
        super.show(true);
        for (GLWidget control : getChildren()) {
            control.show(true);
        }
    }

    @Override
    public void setAlpha(double alpha) {
        // super is called first, because the children then copy the composite's background alpha
        // rather than the argument.
        super.setAlpha(alpha);
        for (GLWidget control : getChildren()) {
            control.setAlpha(background.alpha);
        }
    }

    /**
     * @return первая кнопка
     */
    public GLButtonOneTexture getFirst() {
        return first;
    }

    /**
     * @return вторая кнопка
     */
    public GLButtonOneTexture getSecond() {
        return second;
    }
}
