/*
 * Paints the image for the current state at the left, vertically centred over a box filled with
 * boxBackground, and the text 5 pixels after it, also centred. A left-button release inside the
 * client area toggles the state and sends SWT.Selection; setSelection called from code only
 * redraws.
 */
package ru.evvetro.cms.ui.checkbox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import ru.evvetro.cms.design.CheckboxSettings;

/**
 * A check box drawn with the design's checked/unchecked images on a box background, its text on the right.
 * A click toggles it and sends SWT.Selection.
 */
public class CheckBox extends Canvas {
	private static final int SPACING = 5;

	private boolean selection;
	private String text = "";
	private Color boxBackground = CheckboxSettings.DEFAULT_BG;

	public CheckBox(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Paint) {
					paint(e.gc);
				} else if (e.button == 1 && getClientArea().contains(e.x, e.y)) {
					setSelection(!selection);
					notifyListeners(SWT.Selection, new Event());
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseUp, listener);
	}

	private Image getImage() {
		return selection ? CheckboxSettings.getCheckedImage() : CheckboxSettings.getUncheckedImage();
	}

	private void paint(GC gc) {
		Rectangle box = getImage().getBounds();
		int height = getSize().y;
		// The box keeps the image's x and size and is only moved down to centre it, so transparent
		// parts of the image show boxBackground.
		box.y = (height - box.height) / 2;
		gc.setBackground(boxBackground);
		gc.fillRectangle(box);
		gc.drawImage(getImage(), 0, box.y);
		gc.setForeground(getForeground());
		gc.drawText(text, box.width + SPACING, (height - gc.textExtent(text).y) / 2, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point t = gc.textExtent(text);
		gc.dispose();
		Rectangle box = getImage().getBounds();
		// A 16 by 16 image and text measuring 40 by 15 give 16 + 5 + 40 = 61 by max(16, 15) = 16.
		return new Point(wHint == SWT.DEFAULT ? box.width + SPACING + t.x : wHint,
				hHint == SWT.DEFAULT ? Math.max(box.height, t.y) : hHint);
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void setText(String text) {
		// Null becomes empty so measuring and drawing always get a string.
		this.text = text == null ? "" : text;
		redraw();
	}

	public void setBoxBackground(Color color) {
		this.boxBackground = color;
		redraw();
	}
}
