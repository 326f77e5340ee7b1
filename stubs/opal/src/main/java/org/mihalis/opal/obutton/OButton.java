// Stand-in for Opal's OButton (org.mihalis.opal, not served by any registry): a Canvas button that paints
// itself through its ButtonRenderer, tracks hover/press, toggles with SWT.TOGGLE and fires selection on click.
package org.mihalis.opal.obutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class OButton extends Canvas {
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private ButtonRenderer renderer;
	private String text;
	private int alignment = SWT.CENTER;
	private boolean selection, hover, clicked;

	public OButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		Listener l = new Listener() {
			public void handleEvent(Event e) {
				onEvent(e);
			}
		};
		for (int t : new int[] { SWT.Paint, SWT.MouseEnter, SWT.MouseExit, SWT.MouseDown, SWT.MouseUp })
			addListener(t, l);
	}

	private void onEvent(Event e) {
		switch (e.type) {
		case SWT.Paint:
			// Without setButtonRenderer the button paints nothing here, and computeSize falls back
			// to Canvas; Opal's OButton starts out with its default renderer.
			if (renderer == null) return;
			if (!isEnabled()) renderer.drawButtonWhenDisabled(e.gc, this);
			else if (clicked) renderer.drawButtonWhenClicked(e.gc, this);
			else if (hover) renderer.drawButtonWhenMouseHover(e.gc, this);
			else if (selection) renderer.drawButtonWhenSelected(e.gc, this);
			else renderer.drawButton(e.gc, this);
			return;
		case SWT.MouseEnter: hover = true; break;
		case SWT.MouseExit: hover = false; break;
		case SWT.MouseDown: if (e.button == 1) clicked = true; break;
		case SWT.MouseUp:
			if (!clicked) return;
			clicked = false;
			Point s = getSize();
			if (e.x >= 0 && e.y >= 0 && e.x < s.x && e.y < s.y) {
				if ((getStyle() & SWT.TOGGLE) != 0) setSelection(!selection);
				Event ev = new Event();
				ev.widget = this;
				ev.display = getDisplay();
				ev.time = e.time;
				ev.type = SWT.Selection;
				SelectionEvent se = new SelectionEvent(ev);
				for (SelectionListener sl : new ArrayList<SelectionListener>(listeners)) sl.widgetSelected(se);
			}
		}
		if (!isDisposed()) redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		return renderer == null ? super.computeSize(wHint, hHint, changed) : renderer.computeSize(this, wHint, hHint, changed);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		listeners.remove(listener);
	}

	public void setButtonRenderer(ButtonRenderer renderer) {
		checkWidget();
		this.renderer = renderer;
		redraw();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text;
		redraw();
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		checkWidget();
		this.alignment = alignment;
		redraw();
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		checkWidget();
		this.selection = selection;
		redraw();
	}
}
