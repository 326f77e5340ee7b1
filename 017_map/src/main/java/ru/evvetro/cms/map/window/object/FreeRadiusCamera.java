/*
 * Adds a radius handle to the parent camera marker, drawn in edit mode centred on radiusPos. A
 * drag begins in dragDetected, which claims the shared dragOccupied flag. Each mouseMove moves the
 * handle under the pointer through deltaRX and deltaRY, derives sightRadius and arcDirectionDegree
 * from it and reports the old and new areas to the map object listeners; mouseUp or mouseExit ends
 * the drag.
 */
package ru.evvetro.cms.map.window.object;

import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.design.DeviceMapSettings;
import ru.evvetro.cms.map.window.MapObjectListener;
import ru.evvetro.cms.map.window.gc.MapGC;

/**
 * Implements free camera marker logic
 */
public class FreeRadiusCamera extends StaticCamera {

	public FreeRadiusCamera(DeviceMapObject mapObject) {
		super(mapObject);
	}

	/**
	 * Delta of far tool position from angle camera position
	 * Accounts for initial delta between current mouse position and far enlarge tool
	 */
	protected double deltaRX = 0.0;
	protected double deltaRY = 0.0;
	
	/**
	 * Last area of radius pixmap (initially it is for initial shape)
	 */
	private Rectangle lastRadiusPixmapRect;
	
	/**
	 * Gets pixmap for far tool which controls the radius
	 */
	public Image getRadiusPixmap() {
		return DeviceMapSettings.getResizeRadiusImage();
	}

	/**
	 * Occupies far tool for radius enlarge
	 */
	private boolean isRadiusDragged = false;
	
	protected boolean isRadiusDragged() {
		return this.isRadiusDragged;
	}

	@Override
	public DeviceMapObject applyChanges() {
		DeviceMapObject object = super.applyChanges();
		deltaRX = 0;
		deltaRY = 0;
		isRadiusDragged = false;
		return object;
	}

	@Override
	public void discardChanges() {
		super.discardChanges();
		deltaRX = 0;
		deltaRY = 0;
		lastRadiusPixmapRect = null;
		isRadiusDragged = false;
	}
	
	/**
	 * The handle is the initial handle position, shifted by the camera's movement, plus the drag
	 * offset. For example, initial handle (100,50), camera moved from (80,50) to (90,60) and delta
	 * (5,0) give (115,60).
	 */
	@Override
	protected void calculateRadiusPos() {
		if (isDragged() || isRadiusDragged()) {
			Point curPos = getCurrentPos();
			Point initialPos = getInitialPos();
			radiusPos.x = getInitialRadiusPos().x + (curPos.x - initialPos.x) + deltaRX;
			radiusPos.y = getInitialRadiusPos().y + (curPos.y - initialPos.y) + deltaRY;
		}
	}
	
	/**
	 * Runs only during a radius drag. The direction uses -dy because screen y grows downward; asin
	 * gives -90° to 90°, and left-half points are mirrored. arcDirectionDegree sits half the angle
	 * beyond the handle: a handle straight up (90°) with angleDegree 60 gives 120, and values
	 * above 270 are wrapped down.
	 */
	protected void calculateSightRadius() {
		if (!isRadiusDragged()) return;
		Point p1 = getCurrentPos();
		PointD p2 = getRadiusPos();
		double rf = Math.hypot(p2.x - p1.x, p2.y - p1.y);
		double asin = Math.asin(-(p2.y - p1.y) / rf);
		if (p2.x < p1.x) asin = Math.PI - asin;
		sightRadius = rf;
		arcDirectionDegree = Math.toDegrees(asin) + this.angleDegree / 2;
		while (arcDirectionDegree > 270) arcDirectionDegree -= 360;
	}
	
	/**
	 * Gets current area of radius pixmap
	 * @return area assigned to current position
	 */
	protected Rectangle getRadiusPixmapRect() {
		// Centres the image on radiusPos and updates one cached rectangle in place; returns null
		// when no image is configured.
		if (getRadiusPixmap() == null) return null;
		Rectangle bounds = getRadiusPixmap().getBounds();
		int destX = (int) Math.round(getRadiusPos().x - bounds.width / 2);
		int destY = (int) Math.round(getRadiusPos().y - bounds.height / 2);

		if (lastRadiusPixmapRect == null) {
			lastRadiusPixmapRect = new Rectangle(destX, destY, bounds.width, bounds.height);
		} else {
			if (lastRadiusPixmapRect.x != destX ||
				lastRadiusPixmapRect.y != destY ||
				lastRadiusPixmapRect.width != bounds.width ||
				lastRadiusPixmapRect.height != bounds.height) {
					lastRadiusPixmapRect.x = destX;
					lastRadiusPixmapRect.y = destY;
					lastRadiusPixmapRect.width = bounds.width;
					lastRadiusPixmapRect.height = bounds.height;
			}
		}
		return lastRadiusPixmapRect;
	}
	
	/**
	 * Draws far enlarge tool
	 * @param mapGC
	 */
	private void drawResizeRadius(MapGC mapGC) {
		if (!isEditMode()) return;
		// Only in edit mode
		Rectangle radiusPixmapRect = getRadiusPixmapRect();
		mapGC.drawImage(getRadiusPixmap(), radiusPixmapRect.x, radiusPixmapRect.y);
	}
	
	@Override
	protected void drawBefore(MapGC mapGC, Rectangle mapArea) {
		// Drawn after the parent's drawBefore and, through draw, before the camera image and
		// caption, which paint over it.
		super.drawBefore(mapGC, mapArea);
		drawResizeRadius(mapGC);
	}
	
	@Override
	public Rectangle getArea() {
		Rectangle result = super.getArea();
		result = result.union(getRadiusPixmapRect());
		return result;
	}

	
	/**
	 * Checks if we are in far pixmap
	 * @param e
	 */
	protected boolean insideRadiusPixmap(MouseEvent e) {
		Rectangle rect = getRadiusPixmapRect();
		if (rect != null) {
			return rect.contains(e.x, e.y);
		} else {
			return false;
		}
	}
	
	/**
	 * A drag already claimed by another handle is ignored; outside this handle the parent handles
	 * the drag.
	 */
	@Override
	public void dragDetected(DragDetectEvent e) {
		if (!isEditMode()) return;
		if (dragOccupied) return;
		if (insideRadiusPixmap(e)) {
			dragOccupied = true;
			isRadiusDragged = true;
		} else {
			super.dragDetected(e);
		}
	}
	
	/**
	 * Offset of (x, y) from where the handle would be with zero delta, so the next
	 * calculateRadiusPos puts the handle exactly at (x, y). For example, target (130,70) with base
	 * (110,60) gives (20,10).
	 */
	protected void calculateDeltas(double x, double y) {
		Point curPos = getCurrentPos();
		Point initialPos = getInitialPos();
		int radX = getInitialRadiusPos().x + (curPos.x - initialPos.x);
		int radY = getInitialRadiusPos().y + (curPos.y - initialPos.y);
		deltaRX = x - radX;
		deltaRY = y - radY;
	}
	
	/**
	 * Drags far enlarge tool
	 * @param e
	 * @param cancel
	 */
	private void processRadiusDrag(MouseEvent e, boolean cancel) {
		if (!isEditMode()) return;
		if (isRadiusDragged) {
			// Area before the move, used for repainting.
			Rectangle oldArea = getArea();
			Rectangle newArea = oldArea;
			Rectangle lastMapRect = getLastMapRect();
			// Outside the last map rectangle the handle keeps its place, but listeners still get
			// the event. Positions update before sightRadius, which reads the new radiusPos.
			if (lastMapRect != null && lastMapRect.contains(e.x, e.y)) {
				calculateDeltas(e.x, e.y);
				calculateRadiusPos();
				calculateSightRadius();
				newArea = getArea();
			}
			// cancel ends the drag and frees dragOccupied for other handles.
			if (cancel) {
				dragOccupied = false;
				isRadiusDragged = false;
			}
			for (MapObjectListener l : mapObjectListeners) {
				l.dragged(this, oldArea, newArea);
			}
		}
	}
	
	/**
	 * The handle drag is processed first, then the parent's handling.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		processRadiusDrag(e, false);
		super.mouseMove(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		processRadiusDrag(e, true);
		super.mouseUp(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		processRadiusDrag(e, true);
		super.mouseExit(e);
	}
	
}
