/*
 * Forwards every MapGC call for drawing, clipping, text measuring, alpha and colours straight to
 * one SWT GC. Map objects therefore draw on whatever that GC targets, such as an Image or a
 * widget.
 */
package ru.evvetro.cms.map.window.gc;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * {@link MapGC} drawing with an SWT {@link GC}.
 */
public class SwtMapGC implements MapGC {

	/**
	 * The caller supplies this GC, but dispose() here releases it, so the wrapper must not outlive
	 * the caller's use of it.
	 */
	private final GC gc;

	public SwtMapGC(GC gc) {
		this.gc = gc;
	}

	/**
	 * Each override passes its arguments through unchanged, so argument rules and the state kept
	 * between calls are those of GC itself.
	 */
	@Override
	public Rectangle getClipping() {
		return gc.getClipping();
	}

	@Override
	public void setClipping(Rectangle rect) {
		gc.setClipping(rect);
	}

	@Override
	public Point textExtent(String text) {
		return gc.textExtent(text);
	}

	@Override
	public void drawString(String text, int x, int y, boolean isTransparent) {
		gc.drawString(text, x, y, isTransparent);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, x, y);
	}

	@Override
	public void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY,
			int destWidth, int destHeight) {
		gc.drawImage(image, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		gc.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillRectangle(Rectangle rect) {
		gc.fillRectangle(rect);
	}

	@Override
	public int getAlpha() {
		return gc.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		gc.setAlpha(alpha);
	}

	@Override
	public Color getBackground() {
		return gc.getBackground();
	}

	@Override
	public void setBackground(Color color) {
		gc.setBackground(color);
	}

	@Override
	public Color getForeground() {
		return gc.getForeground();
	}

	@Override
	public void setForeground(Color color) {
		gc.setForeground(color);
	}

	@Override
	public void dispose() {
		// The call is skipped when the GC is already disposed, so calling dispose() a second time
		// does nothing.
		if (!gc.isDisposed()) {
			gc.dispose();
		}
	}
}
