/*
 * Declares the drawing surface that map objects paint on, in SWT types: clipping, text measuring
 * and drawing, image drawing, filled arcs and rectangles, alpha and colours, plus dispose. Map
 * objects place images with the three-argument drawImage at a top-left corner worked out from the
 * image bounds, and captions with textExtent and drawString.
 */
package ru.evvetro.cms.map.window.gc;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public interface MapGC {
	public Rectangle getClipping();

	public void setClipping(Rectangle normalizetRect);
	
	public Point textExtent(String text);

	public void drawString(String captionText, int x, int y, boolean b);

	public void drawImage(Image pixmap, int x, int y);

	public void drawImage(Image icon, int x, int y, int w, int h, int destX, int destY, int i, int j);

	public void fillArc(int x, int y, int width, int height, int i, int j);

	public void fillRectangle(Rectangle normalizetRect);

	public int getAlpha();

	public void setAlpha(int i);

	public Color getBackground();

	public void setBackground(Color background);

	public Color getForeground();

	public void setForeground(Color black);

	public void dispose();

}
