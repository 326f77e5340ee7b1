/*
 * Repeats selection by scheduling the button itself as a Display timer runnable. A left-button
 * press fires once and schedules run() after FIRST_REPEAT_DELAY ms. Each run() fires again and
 * reschedules itself after repeatDelay ms, so with the default 100 a one-second hold fires at 0,
 * 500, 600, 700, 800, 900 and 1000 ms, seven times. The listener list is kept here rather than
 * passed to CButton, so only fireSelection reaches these listeners.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ru.evvetro.cms.ui.button.CButton;

/**
 * A button that is selected when pressed and, while held, again every repeat delay after a first pause.
 */
public class AutoClickingButton extends CButton implements Runnable {
	private static final int FIRST_REPEAT_DELAY = 500;

	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>(1);
	private int repeatDelay = 100;
	private boolean pressed;

	public AutoClickingButton(Composite parent, int style) {
		super(parent, style);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				// Only a left-button MouseDown sets pressed; any MouseUp, any MouseExit or another
				// button's press clears it.
				pressed = e.type == SWT.MouseDown && e.button == 1;
				// A negative delay cancels a pending run of this runnable, so a new press never
				// leaves two timer chains running.
				getDisplay().timerExec(-1, AutoClickingButton.this);
				if (pressed) {
					fireSelection();
					getDisplay().timerExec(FIRST_REPEAT_DELAY, AutoClickingButton.this);
				}
			}
		};
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseUp, listener);
		addListener(SWT.MouseExit, listener);
	}

	public void setRepeatDelay(int repeatDelay) {
		this.repeatDelay = repeatDelay;
	}

	/** Selection listeners are told on press and on each repeat, not on release. */
	@Override
	public void addSelectionListener(SelectionListener listener) {
		// A listener added twice is still told only once per firing.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void run() {
		// A timer already queued can fire after release or after disposal; getDisplay would fail
		// on a disposed widget.
		if (pressed && !isDisposed()) {
			fireSelection();
			getDisplay().timerExec(repeatDelay, this);
		}
	}

	private void fireSelection() {
		Event e = new Event();
		e.widget = this;
		e.display = getDisplay();
		e.type = SWT.Selection;
		// Iterating a copy lets a listener add or remove listeners from inside widgetSelected.
		for (SelectionListener l : new ArrayList<SelectionListener>(listeners)) l.widgetSelected(new SelectionEvent(e));
	}
}
