package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tracks logo drawing on the diagram.
 * 
 */
public class LogoView {

	/* Background color */
	private Color mBgColor;

	/* Logo gradient, colors for vertical gradient. */
	private Color[] mLogoGradient;


	/**
	 * Sets the background color
	 * 
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(Color bgColor) {
		this.mBgColor = bgColor;
		// Setting a background colour discards any gradient, so a gradient must be set after the
		// colour to take effect.
		this.mLogoGradient = null;
	}


	/**
	 * @param logoGradient
	 *            the logoGradient to set
	 */
	public void setLogoGradient(Color[] logoGradient) {
		this.mLogoGradient = logoGradient;
	}


	/**
	 * Draws logo drawable area. If logo gradient is set, draw gradient, else
	 * draw real rectangle.
	 * 
	 * @param gc
	 *            graphics context
	 * @param squareToDraw
	 *            drawable area
	 */
	public void draw(GC gc, Rectangle squareToDraw) {
		Color oldColor = gc.getBackground();
		Rectangle oldClipping = gc.getClipping();

		// set only drawable area
		gc.setClipping(squareToDraw);

		if (mLogoGradient != null) {
			Color oldForeground = gc.getForeground();

			// The gradient needs at least two entries. Entry 0 is the top colour and entry 1 the
			// bottom, because the fill is vertical.
			gc.setForeground(mLogoGradient[0]);
			gc.setBackground(mLogoGradient[1]);
			gc.fillGradientRectangle(squareToDraw.x, squareToDraw.y,
					squareToDraw.width, squareToDraw.height, true);
			gc.setForeground(oldForeground);
		}
		else {
			gc.setBackground(mBgColor);
			gc.fillRectangle(squareToDraw);
		}

		gc.setBackground(oldColor);
		gc.setClipping(oldClipping);
	}
}
