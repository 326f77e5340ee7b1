/*
 * Container that takes focus on a mouse press and then draws a red frame around itself. mouseDown
 * makes the render control store this container as its focus, tells focus listeners that focus was
 * gained, passes the event on to the base handler and asks for a redraw. focusLost only notifies
 * listeners and changes no state. render draws the container and its children first, then adds the
 * frame whenever the render control reports this container as its focus.
 */
package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.ui.opengl.SwtGLControl;
import ru.evvetro.cms.ui.opengl.events.GLFocusEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLFocusListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * GLCompositeWithFocus - контейнер, который может являться фокусной точкой.<br>
 * Фокус можно установить кликнув на контейнер.<br>
 * Контейнер будет нарисован с <b>красной</b> границей если он имеет фокус.
 * 
 * 
 */
public class GLCompositeWithFocus extends GLComposite {

	/**
	 * слушатели получения и потери фокуса
	 */
	private List<GLFocusListener> focusListeners = new ArrayList<GLFocusListener>(
			2);

	/**
	 * Конструктор <code>GLCompositeWithFocus</code> создаёт его в заданом
	 * <code>GLComposite parent</code>.
	 * 
	 * @param parent
	 *            родительский композит
	 */
	public GLCompositeWithFocus(GLComposite parent) {
		super(parent);
	}

	/**
	 * @see GLComposite#GLComposite(SwtGLControl)
	 * @param swtGLControl
	 *            окно рендера
	 */
	GLCompositeWithFocus(SwtGLControl swtGLControl) {
		super(swtGLControl);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Focus is set before listeners run, so getFocus already returns this container inside
		// focusGained.
		swtControl.setFocus(this);
		GLFocusEvent eF = new GLFocusEvent();
		eF.widget = this;
		for (GLFocusListener listener : focusListeners) {
			listener.focusGained(eF);
		}
		super.mouseDown(e);
		// The redraw makes the frame appear at once instead of waiting for the next timer tick.
		swtControl.updateGL();
	}

	public void focusLost() {
		GLFocusEvent eF = new GLFocusEvent();
		eF.widget = this;
		for (GLFocusListener listener : focusListeners) {
			listener.focusLost(eF);
		}
	}

	@Override
	public void render(int ms, GLRectangle absoluteBounds) {
		super.render(ms, absoluteBounds);

		// фокус -- рисуем границу
		if (swtControl.getFocus() == this) {
			// Texturing is switched off so the lines come out in the plain red colour.
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glColor3d(1, 0, 0);

			double x0 = absoluteBounds.x;
			double y0 = absoluteBounds.y;
			double x1 = (absoluteBounds.x + absoluteBounds.width);
			double y1 = (absoluteBounds.y + absoluteBounds.height);

			// Sides are shifted inward so they stay inside the scissor that super.render left set;
			// with x0=0 and width 100 the scissor spans -1 to 99 and the right side lands at 98.5.
			GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex2d(x0, y0 + 0.5);
			GL11.glVertex2d(x1, y0 + 0.5);

			GL11.glVertex2d(x1 - 1.5, y0);
			GL11.glVertex2d(x1 - 1.5, y1);

			GL11.glVertex2d(x1 - 1.5, y1 - 0.5);
			GL11.glVertex2d(x0, y1 - 0.5);

			GL11.glVertex2d(x0 + 0.5, y1);
			GL11.glVertex2d(x0 + 0.5, y0);
			GL11.glEnd();
		}
	}

	public void addFocusListener(GLFocusListener listener) {
		// Duplicates are skipped, so each listener gets one call per focus event.
		if (!focusListeners.contains(listener)) {
			focusListeners.add(listener);
		}
	}

	public void removeFocusListener(GLFocusListener listener) {
		focusListeners.remove(listener);
	}

	@Override
	public void timerEvent() {
		super.timerEvent();
	}

	@Override
	public void dispose() {
		super.dispose();
		focusListeners.clear();
	}
}
