package ru.evvetro.cms.widgets.recordsdiagram.view;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

/**
 * Tracks the grid drawing on the diagram.
 * 
 */
public class GridView {

	/**
	 * Section processor
	 */
	private final SectionProcessor mSectionProcessor;

	/* Line color for major scale */
	private Color mMajorLineColor;

	/* Line color for minor scale */
	private Color mMinorLineColor;


	/**
	 * Constructor.
	 * 
	 * @param sectionProcessor
	 *            section processor.
	 */
	public GridView(SectionProcessor sectionProcessor) {
		this.mSectionProcessor = sectionProcessor;
	}

	/**
	 * Sets the line color for major scale.
	 * 
	 * @param majorLineColor
	 */
	public void setMajorLineColor(Color majorLineColor) {
		this.mMajorLineColor = majorLineColor;
	}

	/**
	 * Sets the line color for minor scale.
	 * 
	 * @param minorLineColor
	 */
	public void setMinorLineColor(Color minorLineColor) {
		this.mMinorLineColor = minorLineColor;
	}


	/**
	 * Draws the grid of the diagram.
	 * 
	 * @param gc
	 *            graphics context
	 * @param drawableArea
	 *            drawable area
	 * @param minorScaleTicks
	 *            x coordinates of minor scale.
	 * @param majorScaleTicks
	 *            x coordinates of major scale.
	 */
	public void draw(GC gc, Rectangle drawableArea,
			List<Integer> minorScaleTicks, List<Integer> majorScaleTicks) {

		// The caller's clipping is saved so it can be restored at the end, while the grid lines
		// are confined to the drawable area.
		Rectangle rect = gc.getClipping();

		gc.setClipping(drawableArea);

		if (!minorScaleTicks.isEmpty()) {
			drawMinorTicks(gc, drawableArea, minorScaleTicks);
		}

		// Major lines are drawn after minor ones, so where both fall on the same x the major
		// colour and style win.
		if (!majorScaleTicks.isEmpty()) {
			drawMajorTicks(gc, drawableArea, majorScaleTicks);
		}

		gc.setClipping(rect);
	}


	/**
	 * Draws verticals lines over the grid at position equal to 'minorTicks'
	 * coordinates.
	 */
	protected void drawMinorTicks(GC gc, Rectangle drawableArea,
			List<Integer> minorTicks) {

		// The foreground is restored after the loop. If no minor colour is set, the lines use
		// whatever foreground the caller left.
		Color oldColor = gc.getForeground();

		if (mMinorLineColor != null) {
			gc.setForeground(mMinorLineColor);
		}

		// The lines stop one pixel above the lowest section Y and never below the drawable area.
		// Example: area y=10, height=200, lowest Y=300 gives 299, which is capped to 210.
		int y = mSectionProcessor.getEffectiveLowestY(drawableArea) - 1;

		y = Math.min(y, drawableArea.y + drawableArea.height);

		for (Integer x : minorTicks) {
			gc.drawLine(x, drawableArea.y, x, y);
		}

		gc.setForeground(oldColor);
	}


	/**
	 * Draws major vertical lines over the grid at position equal to
	 * 'majorTicks' coordinates.
	 */
	protected void drawMajorTicks(GC gc, Rectangle drawableArea,
			List<Integer> majorTicks) {

		// Major lines are forced solid, while minor lines inherit the current line style. Both the
		// style and the colour are restored below.
		int oldStyle = gc.getLineStyle();
		gc.setLineStyle(SWT.LINE_SOLID);
		Color oldColor = gc.getForeground();

		if (mMajorLineColor != null) {
			gc.setForeground(mMajorLineColor);
		}

		int y = mSectionProcessor.getEffectiveLowestY(drawableArea) - 1;

		y = Math.min(y, drawableArea.y + drawableArea.height);

		for (Integer x : majorTicks) {
			gc.drawLine(x, drawableArea.y, x, y);
		}
		gc.setLineStyle(oldStyle);
		gc.setForeground(oldColor);
	}

}
