package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * View for info tooltips
 */
public class ToolTipView {

	private final Shell tooltipShell;

	private final GC gc;

	private String toolTipText = "";

	private static final int GAP = 6;

	public ToolTipView(final Display display, final Composite parent) {
		tooltipShell = new Shell(display, SWT.ON_TOP | SWT.TOOL);
		tooltipShell.setBackground(parent.getBackground());
		tooltipShell.setBackgroundMode(SWT.INHERIT_FORCE);
		// This GC only measures text in showToolTip. Painting uses the GC from the paint event.
		gc = new GC(tooltipShell);
		tooltipShell.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawString(toolTipText, 2, 2);
			}
		});
		tooltipShell.pack();
		tooltipShell.setVisible(false);
	}

	/**
	 * Draws tooltip
	 * 
	 * @param x
	 *            x coordinate of tooltip
	 * @param y
	 *            y coordinate of tooltip
	 * @param text
	 *            text for tooltip
	 */
	public void showToolTip(int x, int y, String text) {
		// Set before redraw, because the paint listener reads this field.
		toolTipText = text;
		Point p = gc.textExtent(text);
		// The shell ends just above (x, y). For example, text measuring 40x14 gives a 46x20 shell
		// at (x, y - 20); the text is drawn at (2, 2), leaving 4 px to the right and below.
		tooltipShell.setBounds(x, y - (p.y + GAP), p.x + GAP, p.y + GAP);
		tooltipShell.setVisible(true);
		tooltipShell.redraw();
	}

	/**
	 * Hides tooltip
	 */
	public void hideToolTip() {
		if (tooltipShell.isVisible()) {
			tooltipShell.setVisible(false);
		}
	}

	/**
	 * @return true if tooltip is visible
	 */
	public boolean isVisible() {
		return tooltipShell.isVisible();
	}

	/**
	 * @param color
	 *            background color
	 */
	public void setBackgroundColor(Color color) {
		tooltipShell.setBackground(color);
		gc.setBackground(color);
	}

}
