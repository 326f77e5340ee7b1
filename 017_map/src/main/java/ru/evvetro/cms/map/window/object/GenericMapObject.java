package ru.evvetro.cms.map.window.object;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.map.window.MapObjectListener;
import ru.evvetro.cms.map.window.gc.MapGC;

/**
 * Base for map markers. Mouse events are hit-tested by comparing e.x and e.y directly with
 * rectangles in map coordinates, so events must arrive in those coordinates.
 */
public abstract class GenericMapObject implements 
	MouseTrackListener, 
	MouseMoveListener, 
	MouseListener,
	DragDetectListener {

	/**
	 * Returns true when we are in edit mode
	 */
	protected abstract boolean isEditMode();

	/**
	 * Gets position of object on the map
	 */
	public abstract Point getCurrentPos();

	/**
	 * Image of object
	 */
	public abstract Image getPixmap();

	/**
	 * Name of object
	 */
	public abstract String getCaption();

	/**
	 * Last in-cycle calculated area of pixmap to draw in map coordinates
	 */
	private Rectangle lastPixmapRect;

	/**
	 * Gets current area of pixmap
	 * @return area assigned to current position
	 */
	protected Rectangle getPixmapRect() {
		if (getPixmap() == null) return null;
		Rectangle bounds = getPixmap().getBounds();
		Point srcPos = getCurrentPos();
		// Without a position nothing is drawn and no hit is possible.
		if (srcPos == null) return null;
		// Centres the pixmap on the position, with the half size truncated by integer division.
		int destX = getCurrentPos().x - bounds.width / 2;
		int destY = getCurrentPos().y - bounds.height / 2;
		if (lastPixmapRect == null) {
			lastPixmapRect = new Rectangle(destX, destY, bounds.width, bounds.height);
		} else {
			if (lastPixmapRect.x != destX ||
				lastPixmapRect.y != destY ||
				lastPixmapRect.width != bounds.width ||
				lastPixmapRect.height != bounds.height) {
					// A new Rectangle is made only when something changed, so the returned object
					// stays the same while the object does not move.
					lastPixmapRect = new Rectangle(destX, destY, bounds.width, bounds.height);
			}
		}
		return lastPixmapRect;
	}
	
	/**
	 * Draws object image
	 * @param mapGC
	 */
	protected void drawPixmap(MapGC mapGC) {
		Rectangle rect = getPixmapRect();
		if (rect == null) return;

		mapGC.drawImage(getPixmap(), rect.x, rect.y);
	}

	/**
	 * Last in-cycle calculated area of caption to draw in map coordinates
	 */
	private Rectangle lastCaptionRect;

	/**
	 * Last in-cycle calculated text sizes
	 */
	private Point lastTextSize;

	/**
	 * Gets current area of caption
	 * @return area assigned to current position
	 */
	protected Rectangle getCaptionRect(MapGC mapGC) {
		if (getCaption() == null) return null;
		// With a null GC, as from getArea, the size measured at the last draw is reused. A draw
		// must therefore precede getArea whenever a caption exists.
		if (mapGC != null)
			lastTextSize = mapGC.textExtent(getCaption());
		int destY;
		if (getPixmap() != null) {
			// The caption sits directly above the pixmap, or above the position when there is no
			// pixmap. Example: pixmap top 40 and text height 14 give y 26.
			destY = getPixmapRect().y - lastTextSize.y;
		} else {
			destY = getCurrentPos().y - lastTextSize.y;
		}
		int destX = getCurrentPos().x - lastTextSize.x / 2;
		if (lastCaptionRect == null ||
			lastCaptionRect.x != destX ||
			lastCaptionRect.y != destY ||
			lastCaptionRect.width != lastTextSize.x ||
			lastCaptionRect.height != lastTextSize.y) {
				lastCaptionRect = new Rectangle(destX, destY, lastTextSize.x, lastTextSize.y);
		}
		return lastCaptionRect;
	}

	/**
	 * Draws object caption
	 * @param mapGC
	 */
	protected void drawCaption(MapGC mapGC) {
		Rectangle captionRect = getCaptionRect(mapGC);
		if (captionRect != null) {
			mapGC.drawString(getCaption(), captionRect.x, captionRect.y, false);
		}
	}
	
	/**
	 * Draws object on map
	 * @param mapGC
	 */
	public void draw(MapGC mapGC, Rectangle mapArea) {
		drawBefore(mapGC, mapArea);
		drawPixmap(mapGC);
		drawCaption(mapGC);
		if (isEditMode()) {
			drawDeleteIcon(mapGC);
		}
		drawAfter(mapGC, mapArea);
	}

	protected void drawBefore(MapGC mapGC, Rectangle mapArea) {}
	
	protected void drawAfter(MapGC mapGC, Rectangle mapArea) {}
	/**
	 * Gets area on map coordinates which has been used for drawing
	 */
	public Rectangle getArea() {
		// Starting from a 1x1 rectangle at the position keeps the area non-empty even with no
		// pixmap or caption.
		Rectangle result = new Rectangle(getCurrentPos().x, getCurrentPos().y, 1, 1);
		Rectangle rect = getPixmapRect();
		if (rect != null) {
			result = result.union(rect);
		}
		rect = getCaptionRect(null);
		if (rect != null) {
			// This widens the cached caption rectangle itself by 1 px on each side. The next
			// getCaptionRect sees it differ and builds a fresh one, so the widening does not
			// accumulate.
			rect.x--;
			rect.width += 2;
			result = result.union(rect);
		}
		if (isEditMode()) {
			rect = getDeleteIconRect();
			result = result.union(rect);
		}
		return result;
	}

	/**
	 * Icon for object deletion
	 */
	public abstract Image getDeleteIconNormal();
	
	/**
	 * Icon for object deletion mouse hover
	 */
	public abstract Image getDeleteIconHover();
	
	/**
	 * Gets current area of deletion icon
	 * @return area assigned to current position
	 */
	protected Rectangle getDeleteIconRect() {
		if (getCurrentPos() == null) return null;
		Rectangle baseRect = getPixmapRect();
		if (baseRect == null) {
			baseRect = new Rectangle(getCurrentPos().x, getCurrentPos().y, 1, 1);
		}
		Rectangle bounds = getDeleteIconNormal().getBounds();
		// The delete icon is placed against the right edge of the pixmap, top-aligned.
		return new Rectangle(baseRect.x + baseRect.width, baseRect.y, bounds.width, bounds.height);
	}
	
	/**
	 * Draws deletion icon
	 * @param mapGC
	 */
	protected void drawDeleteIcon(MapGC mapGC) {
		if (getDeleteIconNormal() == null) return;
		Rectangle rect = getDeleteIconRect();
		// isEntered is set while the pointer is over the pixmap or the delete icon, so the hover
		// icon shows for both.
		if (isEntered) {
			mapGC.drawImage(getDeleteIconHover(), rect.x, rect.y);
		} else {
			mapGC.drawImage(getDeleteIconNormal(), rect.x, rect.y);
		}
	}
	
	/**
	 * Checks if we are in pixmap
	 * @param e
	 */
	protected boolean insidePixmap(MouseEvent e) {
		Rectangle rect = getPixmapRect();
		if (rect != null) {
			return rect.contains(e.x, e.y);
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if we are in delete icon
	 * @param e
	 */
	protected boolean insideDeleteIcon(MouseEvent e) {
		Rectangle rect = getDeleteIconRect();
		if (rect != null) {
			return rect.contains(e.x, e.y);
		} else {
			return false;
		}
	}
	
	/**
	 * Registered map object listeners
	 */
	protected Collection<MapObjectListener> mapObjectListeners = new HashSet<MapObjectListener>();

	/**
	 * Register map object listeners
	 * @param listener
	 */
	public void addMapObjectListener(MapObjectListener listener) {
		mapObjectListeners.add(listener);
	}
	
	/**
	 * Removes registered map object listeners
	 * @param listener
	 */
	public void removeMapObjectListener(MapObjectListener listener) {
		mapObjectListeners.remove(listener);
	}

	/**
	 * Called when user clicks delete icon
	 */
	protected abstract void deleteClicked();
	
	/**
	 * Registered tracking listeners against external
	 */
	protected Collection<MouseTrackListener> trackListeners = new HashSet<MouseTrackListener>();

	/**
	 * Register tracking listeners from external
	 * @param listener
	 */
	public void addMouseTrackListener(MouseTrackListener listener) {
		trackListeners.add(listener);
	}
	
	/**
	 * Removes registered tracking listeners from external
	 * @param listener
	 */
	public void removeMouseTrackListener(MouseTrackListener listener) {
		trackListeners.remove(listener);
	}
	
	/**
	 * Is mouse inside this object
	 */
	private boolean isEntered = false;
	
	/**
	 * Notifies external listeners of state change
	 * @param entered
	 * @param e
	 */
	private void notifyIsEntered(boolean entered, MouseEvent e) {
		// Listeners are notified only on a change of state, not on every move.
		if (entered)  {
			if (!isEntered) {
				isEntered = true;
				// Notify internal and external listeners
				for (MapObjectListener l : mapObjectListeners) l.mouseEnter(this);
				for (MouseTrackListener l : trackListeners) l.mouseEnter(e);
			}
		} else {
			if (isEntered) {
				isEntered = false;
				// Notify internal and external listeners
				for (MapObjectListener l : mapObjectListeners) l.mouseExit(this);
				for (MouseTrackListener l : trackListeners) l.mouseExit(e);
			}
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		// Only mouseMove and mouseExit clear the entered state. mouseEnter can only set it.
		if (insidePixmap(e)) {
			notifyIsEntered(true, e);
		} else if (isEditMode() && insideDeleteIcon(e)) {
			notifyIsEntered(true, e);
		} else {
			notifyIsEntered(false, e);
		}
	}
	
	@Override
	public void mouseEnter(MouseEvent e) {
		if (insidePixmap(e)) {
			notifyIsEntered(true, e);
		} else if (isEditMode() && insideDeleteIcon(e)) {
			notifyIsEntered(true, e);
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		notifyIsEntered(false, e);
	}

	@Override
	public void mouseHover(MouseEvent e) {
		// Notify external listeners
		if (insidePixmap(e)) {
			for (MouseTrackListener l : trackListeners) l.mouseHover(e);
		}
	}

	/**
	 * Registered mouse listeners against external
	 */
	protected Collection<MouseListener> mouseListeners = new HashSet<MouseListener>();

	/**
	 * Register mouse listeners from external
	 * @param listener
	 */
	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}
	
	/**
	 * Removes registered mouse listeners from external
	 * @param listener
	 */
	public void removeMouseListener(MouseListener listener) {
		mouseListeners.remove(listener);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Removal check
		if (isEditMode() && insideDeleteIcon(e)) {
			deleteClicked();
			return;
		}
		// Notify external listeners
		if (insidePixmap(e)) {
			for (MouseListener l : mouseListeners) l.mouseDoubleClick(e);
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Removal check
		if (isEditMode() && insideDeleteIcon(e)) {
			deleteClicked();
			return;
		}
		// Notify external listeners
		if (insidePixmap(e)) {
			for (MouseListener l : mouseListeners) l.mouseDown(e);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Filter delete icon
		if (isEditMode() && insideDeleteIcon(e)) {
			return;
		}
		// Notify external listeners
		if (insidePixmap(e)) {
			for (MouseListener l : mouseListeners) l.mouseUp(e);
		}
	}

}
