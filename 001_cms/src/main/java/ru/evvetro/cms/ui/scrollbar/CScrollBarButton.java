/*
 * Turns mouse activity on a wrapped control into selection events with press-and-hold repeat.
 * Whenever the hover or press state changes, it asks the subclass to restyle the control through
 * three state hooks. A press fires one event at once, then the instance schedules itself on the
 * display timer and keeps firing while the press lasts with the cursor over the control.
 */
package ru.evvetro.cms.ui.scrollbar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public abstract class CScrollBarButton implements DisposeListener,
		MouseTrackListener, MouseListener, Runnable {

	/**
	 * Delay before auto-repeat starts, then the interval between repeats, both in milliseconds.
	 */
	private static final int TIMEOUT_AFTER_MOUSEDOWN = 500;
	private static final int TIMEOUT_AFTER_PREV_EVENT = 50;

	/**
	 * PRESS_NOTOVER means still pressed with the cursor elsewhere: it looks normal and fires
	 * nothing.
	 */
	private static enum State {
		NORMAL, OVER, PRESS_OVER, PRESS_NOTOVER
	};

	protected Control control;
	protected Display display;
	private State state;
	private List<SelectionListener> selectionListeners;

	public CScrollBarButton(Control control) {
		this.control = control;
		display = control.getDisplay();
		selectionListeners = new ArrayList<SelectionListener>(1); // selection listener list
		control.addMouseTrackListener(this);
		control.addMouseListener(this);
		control.addDisposeListener(this);
		state = State.NORMAL;
		// The state is set directly because setState skips a transition to the same state, so the
		// hook is called here by hand.
		setNormalState();
	}

	public abstract void setNormalState();

	public abstract void setOverState();

	public abstract void setPressedState();

	/**
	 * Only x and y are set from the mouse, in the control's own coordinates; CScrollBar uses them
	 * to limit page steps.
	 */
	private void fireSelectionEvent(Point mouse) {
		Event event = new Event();
		event.widget = control;
		event.display = display;
		event.type = SWT.Selection;
		event.x = mouse.x;
		event.y = mouse.y;
		for (SelectionListener selectionListener : selectionListeners) {
			selectionListener.widgetSelected(new SelectionEvent(event));
		}
	}

	public final void mouseDown(MouseEvent e) {
		setState(State.PRESS_OVER);
		fireSelectionEvent(new Point(e.x, e.y));
		display.timerExec(TIMEOUT_AFTER_MOUSEDOWN, this);
	}//mouseDown

	/**
	 * Reschedules itself only while a press state holds. Once mouseUp or mouseExit changes the
	 * state, the next tick stops the repeat.
	 */
	public final void run() {
		if (state == State.PRESS_OVER || state == State.PRESS_NOTOVER) {
			if (display.getCursorControl() != control) {
				setState(State.PRESS_NOTOVER);
			} else {
				setState(State.PRESS_OVER);
				fireSelectionEvent(control.toControl(display.getCursorLocation()));
			}
			display.timerExec(TIMEOUT_AFTER_PREV_EVENT, this);
		}
	}

	public final void mouseUp(MouseEvent e) {
		setState(State.OVER);
	}

	public final void mouseEnter(MouseEvent e) {
		setState(State.OVER);
	}

	public final void mouseExit(MouseEvent e) {
		setState(State.NORMAL);
	}

	public void widgetDisposed(DisposeEvent e) {

	}

	/**
	 * Calls the look hook only on a real change; PRESS_NOTOVER reuses the normal look.
	 */
	private void setState(State newState) {
		if (newState == state) {
			return;
		}
		switch (newState) {
		case NORMAL: {
			setNormalState();
			break;
		}
		case OVER: {
			setOverState();
			break;
		}
		case PRESS_OVER: {
			setPressedState();
			break;
		}
		case PRESS_NOTOVER: {
			setNormalState();
			break;
		}
		}
		state = newState;
	}

	public final void addSelectionListener(SelectionListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		selectionListeners.add(listener);
	}

	public final void removeSelectionListener(SelectionListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		selectionListeners.remove(listener);
	}

	public final void mouseDoubleClick(MouseEvent e) {

	}

	public final void mouseHover(MouseEvent e) {

	}

	public final Rectangle getBounds() {
		return control.getBounds();
	}

	public final void setBounds(int x, int y, int width, int height) {
		control.setBounds(x, y, width, height);
	}
} // CScrollBarButton
