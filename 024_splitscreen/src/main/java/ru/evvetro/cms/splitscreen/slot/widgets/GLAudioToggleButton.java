package ru.evvetro.cms.splitscreen.slot.widgets;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.splitscreen.slot.listeners.ShowAudioButtonListener;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;

/**
 * Кнопка включения/отключения звука на слоте. <br>
 * 
 * @category Slot Button <br>
 */
public class GLAudioToggleButton extends GLSlotToggleButton {

    private List<ShowAudioButtonListener> showListeners =
            new ArrayList<ShowAudioButtonListener>(3);

    /**
     * Конструктор
     * 
     * @param parent
     *            - родительский композит
     * @param mainTexture
     *            - текстура виджета
     */
    public GLAudioToggleButton(GLComposite parent, TextureModule mainTexture) {
        super(parent, mainTexture);
    }

    @Override
    public void show(boolean setAlphaToOne) {
        // Listeners run on every show call, before the button itself is shown.
        for (ShowAudioButtonListener listener : showListeners) {
            listener.showEvent();
        }
        super.show(setAlphaToOne);
    }

    /**
     * Добавление события
     * 
     * @param listener
     *            - событие для добавления
     */
    public void addShowListener(ShowAudioButtonListener listener) {
        // A listener added twice is kept once, so it is notified once per show.
        if (!showListeners.contains(listener)) {
            showListeners.add(listener);
        }
    }

    /**
     * Удаление события
     * 
     * @param listener
     *            - событие для удаления
     */
    public void removeShowListener(ShowAudioButtonListener listener) {
        showListeners.remove(listener);
    }

}
