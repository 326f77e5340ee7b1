package ru.evvetro.cms.ui.opengl.widgets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.ui.opengl.SwtGLControl;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * Контейнер <code>GLComposite</code> создаёт слой с набором контролов, в том
 * числе и других контейнеров <code>GLComposite</code>, рендер которых
 * происходит на поверхности слоя, относительно заданных ему координат.
 * 
 */
public class GLComposite extends GLControl {

	/**
	 * список потомков в порядке отрисовки (последний - верхний)
	 */
	private final List<GLWidget> children = new CopyOnWriteArrayList<GLWidget>();

	public GLComposite(SwtGLControl swtGLControl) {
		super(swtGLControl);
	}

	/**
	 * Конструктор <code>GLComposite</code> создаёт его в заданом
	 * <code>GLComposite parent</code>.
	 * 
	 * @param parent
	 *            родительский композит
	 */
	public GLComposite(GLComposite parent) {
		super(parent);
	}

	/**
	 * добавление контрола
	 * 
	 * @param glWidget
	 *            the control to add
	 */
	synchronized void add(GLWidget glWidget) {
		// The copy-on-write list lets timerEvent and dispose iterate while children are added or
		// removed.
		children.add(glWidget);
	}

	/**
	 * удаление контрола
	 * 
	 * @param glWidget
	 *            the control to remove
	 */
	synchronized void remove(GLWidget glWidget) {
		children.remove(glWidget);
	}

	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		if (!visible) {
			return;
		}

		setScissor(absoluteBounds);
		super.render(ms, absoluteBounds);

		for (int i = 0; i < children.size(); i++) {
			GLWidget child = children.get(i);
			child.draw(ms);
			// A child composite sets its own scissor, so this one is restored before the next
			// child is drawn.
			setScissor(absoluteBounds);
		}
	}

	/**
	 * ограничение области рисования границами контейнера (ось y в OpenGL
	 * направлена снизу вверх)
	 */
	private void setScissor(GLRectangle absoluteBounds) {
		int x = (int) absoluteBounds.x - 1;
		// OpenGL counts y from the bottom. With a control height of 600, bounds y 100 and height
		// 50, this gives y 450.
		int y = (int) (swtControl.getSize().y - (absoluteBounds.y + absoluteBounds.height));
		int width = (int) absoluteBounds.width;
		int height = (int) absoluteBounds.height;
		GL11.glScissor(x, y, width, height);
		
	}

	/**
	 * очистка всех ссылок и вызов метода очистки для всех потомков
	 */
	@Override
	public synchronized void dispose() {
		hide();
		for (GLWidget widget : children) {
			widget.dispose();
		}
		children.clear();
	}

	@Override
	public GLControl getControl(int x, int y) {
		if (!visible) {
			return null;
		}

		if (!getBounds().contains(x, y)) {
			return null;
		}

		x -= getBounds().x;
		y -= getBounds().y;

		// Searched from last to first, so the topmost child gets the event. x and y are now
		// relative to this composite.
		for (int i = children.size() - 1; i >= 0; i--) {
			GLControl findControl = children.get(i).getControl(x, y);
			if (findControl != null) {
				return findControl;
			}
		}
		// When this composite is not an events receiver, a miss returns null and the parent keeps
		// searching lower children.
		return isEventsReceiver() ? this : null;
	}

	/**
	 * вытаскивание потомка на самый верхний слой
	 * 
	 * @param widget
	 *            the control to move on top
	 * @see #getChildren()
	 */
	public void moveOnTop(GLWidget widget) {
		int i = children.indexOf(widget);

		// Swaps with the last child instead of shifting: moving B in [A, B, C, D] gives [A, D, C,
		// B]. An unknown widget, or one already on top, leaves the order unchanged.
		if ((i > -1) && (i < (children.size() - 1))) {
			children.set(i, children.get(children.size() - 1));
			children.set((children.size() - 1), widget);
		}
	}

	/**
	 * @return все потомки
	 */
	public List<GLWidget> getChildren() {
		// Returns the live list. Changes to it change both drawing order and hit order.
		return children;
	}

	@Override
	public void timerEvent() {
		super.timerEvent();

		// передача событий потомкам
		for (GLWidget child : children) {
			child.timerEvent();
		}
	}

	/**
	 * получение рекурсивным спуском всех потомков (не только прямых) абсолютных
	 * координат
	 */
	@Override
	public void resetAbsoluteBounds() {
		super.resetAbsoluteBounds();

		for (int i = 0; i < children.size(); i++) {
			GLWidget child = children.get(i);
			child.resetAbsoluteBounds();
		}
	}
}
