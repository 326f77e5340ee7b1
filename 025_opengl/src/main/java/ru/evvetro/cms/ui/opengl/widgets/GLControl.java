package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;

import ru.evvetro.cms.ui.opengl.SwtGLControl;

/**
 * Контрол <code>GLControl</code> может являться частью составного контрола, и
 * имеет родительский <code>GLComposite</code>
 * <p>
 * 
 * <code>GLControl</code> обрабатывает события мыши и рисует поверх родительских
 * контролов.
 */
public class GLControl extends GLWidget {

    public enum EventType {
        MouseEnter, MouseExit, MouseHover, MouseMove, MouseScrolled, MouseDoubleClick, MouseDown, MouseUp
    }

    /**
     * активность
     */
    protected boolean enabled = true;

    /**
     * слушатели мыши
     */
    public List<MouseListener> mouseListeners = new ArrayList<MouseListener>(2);
    /**
     * слушатели движения мыши
     */
    public List<MouseMoveListener> mouseMoveListeners = new ArrayList<MouseMoveListener>(2);
    /**
     * слушатели различных состояний мыши
     */
    public List<MouseTrackListener> mouseTrackListeners = new ArrayList<MouseTrackListener>(2);
    /**
     * слушатели скролинга мыши
     */
    public List<MouseWheelListener> mouseWheelListeners = new ArrayList<MouseWheelListener>(2);

    /**
     * может ли обрабатывать события или пропускать их вниз по иерархии
     */
    private boolean eventsReceiver = true;

    /**
     * Конструктор <code>GLControl</code> создаёт его в заданом
     * <code>GLComposite parent</code>. Контрол создаётся с параметрами обычного
     * <code>GLWidget</code>.
     * 
     * @param parent
     *            родительский композит
     */
    public GLControl(GLComposite parent) {
        super(parent);
    }

    /**
     * Конструктор предназначен для дочерних классов GLControl
     * 
     * @see GLControl#GLControl(GLComposite)
     * @param swtGLControl
     *            окно рендера
     */
    GLControl(SwtGLControl swtGLControl) {
        // Used by GLComposite for a composite created directly on the render window, which has no
        // parent.
        super(swtGLControl);
    }

    /**
     * событие "курсор залез на контрол"
     * 
     * @param e
     *            the class that is used to store event information (SWT)
     */
    public void mouseEnter(MouseEvent e) {
        // The dispatch methods iterate the public lists directly. A listener that adds or removes
        // a listener of the same kind during dispatch can throw ConcurrentModificationException.
        for (MouseTrackListener listener : mouseTrackListeners) {
            listener.mouseEnter(e);
        }
    }

    /**
     * событие "курсор вышел с контрола"
     * 
     * @param e
     *            the class that is used to store event information (SWT)
     */
    public void mouseExit(MouseEvent e) {
        for (MouseTrackListener listener : mouseTrackListeners) {
            listener.mouseExit(e);
        }
    }

    public void mouseHover(MouseEvent e) {
        for (MouseTrackListener listener : mouseTrackListeners) {
            listener.mouseHover(e);
        }
    }

    public void mouseMove(MouseEvent e) {
        for (MouseMoveListener listener : mouseMoveListeners) {
            listener.mouseMove(e);
        }
    }

    public void mouseScrolled(MouseEvent e) {
        for (MouseWheelListener listener : mouseWheelListeners) {
            listener.mouseScrolled(e);
        }
    }

    /**
     * двойной клик по контролу
     * 
     * @param e
     *            the class that is used to store event information (SWT)
     */
    public void mouseDoubleClick(MouseEvent e) {
        for (MouseListener listener : mouseListeners) {
            listener.mouseDoubleClick(e);
        }
    }

    /**
     * зажатие кнопки на контроле
     * 
     * @param e
     *            the class that is used to store event information (SWT)
     */
    public void mouseDown(MouseEvent e) {
        for (MouseListener listener : mouseListeners) {
            listener.mouseDown(e);
        }
    }

    /**
     * отпуск кнопки с контрола
     * 
     * @param e
     *            the class that is used to store event information (SWT)
     */
    public void mouseUp(MouseEvent e) {
        for (MouseListener listener : mouseListeners) {
            listener.mouseUp(e);
        }
    }

    /**
     * проверяет попадание в прямоугольную зону указанной точки
     * 
     * @return <code>true</code> если указанная точка находится в прямоуголной
     *         зоне объекта, иначе <code>false</code>
     * @param x
     *            x координата искомой точки
     * @param y
     *            y координата искомой точки
     */
    public boolean contains(int x, int y) {
        // Tests absolute coordinates, whereas getControl tests getBounds in the parent's
        // coordinates.
        return getAbsoluteBounds().contains(x, y);
    }

    /**
     * добавление слушателя мыши на точке
     * 
     * @param listener
     *            the listener to register
     * @see MouseListener
     */
    public void addMouseListener(MouseListener listener) {
        // Duplicates are allowed. A listener added twice is called twice, and remove drops only
        // one entry.
        mouseListeners.add(listener);
    }

    /**
     * удаление слушателя мыши из точки
     * 
     * @param listener
     *            the listener to remove
     * @see MouseListener
     */
    public void removeMouseListener(MouseListener listener) {
        mouseListeners.remove(listener);
    }

    /**
     * добавление слушателя обработки состояний курсора
     * 
     * @param listener
     *            the listener to register
     * @see MouseTrackListener
     */
    public void addMouseTrackListeners(MouseTrackListener listener) {
        mouseTrackListeners.add(listener);
    }

    /**
     * удаление слушателя обработки состояний курсора
     * 
     * @param listener
     *            the listener to remove
     * @see MouseTrackListener
     */
    public void removeMouseTrackListener(MouseTrackListener listener) {
        mouseTrackListeners.remove(listener);
    }

    /**
     * добавление слушателя движения мыши
     * 
     * @param listener
     *            the listener to register
     * @see MouseMoveListener
     */
    public void addMouseMoveListeners(MouseMoveListener listener) {
        mouseMoveListeners.add(listener);
    }

    /**
     * удаление слушателя движения мыши
     * 
     * @param listener
     *            the listener to remove
     * @see MouseMoveListener
     */
    public void removeMouseMoveListener(MouseMoveListener listener) {
        mouseMoveListeners.remove(listener);
    }

    /**
     * добавление слушателя движения колёсика мыши
     * 
     * @param listener
     *            the listener to register
     * @see MouseWheelListener
     */
    public void addMouseWheelListeners(MouseWheelListener listener) {
        mouseWheelListeners.add(listener);
    }

    /**
     * удаление слушателя движения колёсика мыши
     * 
     * @param listener
     *            the listener to remove
     * @see MouseWheelListener
     */
    public void removeMouseWheelListener(MouseWheelListener listener) {
        mouseWheelListeners.remove(listener);
    }

    @Override
    public void show() {
        // show always re-enables and hide always disables, overriding any earlier setEnabled call.
        super.show();
        enabled = true;
    }

    @Override
    public void hide() {
        super.hide();
        enabled = false;
    }

    /**
     * @return true, если контрол активен
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * запрет/разрешение обработки событий контрола
     * 
     * @param enabled
     *            true - разрешить, false - запретить
     */
    public void setEnabled(boolean enabled) {
        // Independent of visibility. A later show or hide overwrites this value.
        this.enabled = enabled;
    }

    @Override
    public GLControl getControl(int x, int y) {
        if (!visible) {
            return null;
        }
        // x and y are relative to the parent, because GLComposite.getControl subtracts its own
        // position before asking children. A control that is not an events receiver returns null,
        // so the search continues beneath it.
        if (getBounds().contains(x, y) && isEventsReceiver()) {
            return this;
        }
        return null;
    }

    public boolean isEventsReceiver() {
        return eventsReceiver;
    }

    public void setEventsReceiver(boolean eventsReceiver) {
        this.eventsReceiver = eventsReceiver;
    }

    @Override
    public void dispose() {
        super.dispose();
        mouseListeners.clear();
        mouseMoveListeners.clear();
        mouseTrackListeners.clear();
        mouseWheelListeners.clear();
    }
}
