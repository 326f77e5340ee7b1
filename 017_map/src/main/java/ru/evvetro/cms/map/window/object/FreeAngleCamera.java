/*
 * Adds a second, angle handle, placed by rotating the camera-to-radius-handle vector by half of
 * angleDegree around the camera. Dragging it sets angleDegree from the pointer's direction up to
 * arcDirectionDegree and sets sightRadius to the pointer's distance. It also moves the radius
 * handle onto the bisector through the inherited delta offsets. The handle position is recomputed
 * on every draw, and mouse events reach it before the inherited radius-handle and body handling.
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

public class FreeAngleCamera extends FreeRadiusCamera {
	
	public FreeAngleCamera(DeviceMapObject mapObject) {
		super(mapObject);
	}

	/**
	 * Position of far tool for angle enlarge (it moves around camera and occupies *initial* position)
	 */
	private PointD initialFarAngleToolPos;
	/**
	 * Position of far(D) tool for angle enlarge relative to real map GC origin
	 */
	protected PointD farAngleToolPos;
	/**
	 * Last area of far angle tool pixmap (initially it is for initial shape)
	 */
	private Rectangle lastFarAngleToolPixmapRect;
	
	/**
	 * Copies the committed handle position into the existing initial object, which
	 * recalculateInitialData must have created.
	 */
	@Override
	public DeviceMapObject applyChanges() {
		DeviceMapObject object = super.applyChanges();
		initialFarAngleToolPos.x = farAngleToolPos.x;
		initialFarAngleToolPos.y = farAngleToolPos.y;
		isAngleToolDragged = false;
		return object;
	}

	/**
	 * calculateFarAngleToolPos writes into farAngleToolPos, so recalculateInitialData must run
	 * again before the next draw.
	 */
	@Override
	public void discardChanges() {
		super.discardChanges();
		farAngleToolPos = null;
		lastFarAngleToolPixmapRect = null;
		isAngleToolDragged = false;
	}

	/**
	 * Gets pixmap for far tool which controls both A and L
	 *  or A depending on situation
	 */
	public Image getAngleToolPixmap() {
		return DeviceMapSettings.getResizeAngleImage();
	}

	protected PointD getInitialFarAngleToolPos() {
		return initialFarAngleToolPos;
	}

	protected PointD getFarAngleToolPos() {
		return farAngleToolPos;
	}

	/**
	 * Also recomputes while the angle handle is dragged, because calculateNewAttributes moves the
	 * radius handle through deltaRX and deltaRY.
	 */
	@Override
	protected void calculateRadiusPos() {
		if (isDragged() || isRadiusDragged() || isAngleToolDragged) {
			Point curPos = getCurrentPos();
			Point initialPos = getInitialPos();
			radiusPos.x = getInitialRadiusPos().x + (curPos.x - initialPos.x) + deltaRX;
			radiusPos.y = getInitialRadiusPos().y + (curPos.y - initialPos.y) + deltaRY;
		}
	}

	/**
	 * Rotates the camera-to-radius-handle vector by half the angle; with y growing downward this
	 * turns clockwise on screen. Example: vector (100, 0) with angleDegree 90 gives about (70.7,
	 * 70.7).
	 */
	protected void calculateFarAngleToolPos() {
		PointD radPos = getRadiusPos();
		Point curPos = getCurrentPos();
		double x = radPos.x - curPos.x;
		double y = radPos.y - curPos.y;
		double angle = Math.toRadians(angleDegree / 2);
		double xx = x * Math.cos(angle) - y * Math.sin(angle);
		double yy = x * Math.sin(angle) + y * Math.cos(angle);
		farAngleToolPos.x = xx + curPos.x;
		farAngleToolPos.y = yy + curPos.y;
	}

	/**
	 * Gets current area of far angle tool pixmap
	 * @return area assigned to current position
	 */
	protected Rectangle getFarAngleToolPixmapRect() {
		// Centres the image on the handle; one cached rectangle is updated in place and returned
		// each time, or null when there is no image.
		if (getAngleToolPixmap() == null) return null;
		Rectangle bounds = getAngleToolPixmap().getBounds();
		int destX = (int) Math.round(getFarAngleToolPos().x - bounds.width / 2);
		int destY = (int) Math.round(getFarAngleToolPos().y - bounds.height / 2);

		if (lastFarAngleToolPixmapRect == null) {
			lastFarAngleToolPixmapRect = new Rectangle(destX, destY, bounds.width, bounds.height);
		} else {
			if (lastFarAngleToolPixmapRect.x != destX ||
				lastFarAngleToolPixmapRect.y != destY ||
				lastFarAngleToolPixmapRect.width != bounds.width ||
				lastFarAngleToolPixmapRect.height != bounds.height) {
					lastFarAngleToolPixmapRect.x = destX;
					lastFarAngleToolPixmapRect.y = destY;
					lastFarAngleToolPixmapRect.width = bounds.width;
					lastFarAngleToolPixmapRect.height = bounds.height;
			}
		}
		return lastFarAngleToolPixmapRect;
	}
	

	@Override
	protected void recalculateInitialData(Rectangle mapArea) {
		super.recalculateInitialData(mapArea);
		
		// Calculate position of far tool for angle enlarge
		int x = getInitialRadiusPos().x - getInitialPos().x;
		int y = getInitialRadiusPos().y - getInitialPos().y;
		// Same half-angle rotation as calculateFarAngleToolPos, applied to the committed
		// positions.
		double angle = Math.toRadians(angleDegree / 2);
		double xx = x * Math.cos(angle) - y * Math.sin(angle);
		double yy = x * Math.sin(angle) + y * Math.cos(angle);
		initialFarAngleToolPos = new PointD(xx + getInitialPos().x, yy + getInitialPos().y);

		farAngleToolPos = new PointD(initialFarAngleToolPos.x, initialFarAngleToolPos.y);
	}

	/**
	 * Draws far rotate tool for enlarge angle
	 * @param mapGC
	 */
	private void drawFarAngleTool(MapGC mapGC) {
		if (!isEditMode()) return;
		// Only in edit mode
		Rectangle pixmapRect = getFarAngleToolPixmapRect();
		mapGC.drawImage(getAngleToolPixmap(), pixmapRect.x, pixmapRect.y);
	}
	
	@Override
	protected void drawBefore(MapGC mapGC, Rectangle mapArea) {
		super.drawBefore(mapGC, mapArea);
		calculateFarAngleToolPos();
		drawFarAngleTool(mapGC);
	}
	
	@Override
	public Rectangle getArea() {
		Rectangle result = super.getArea();
		result = result.union(getFarAngleToolPixmapRect());
		return result;
	}
	
	/**
	 * Occupies far tool for angle enlarge
	 */
	private boolean isAngleToolDragged = false;
	
	/**
	 * Checks if we are in far pixmap
	 * @param e
	 */
	protected boolean insideFarAngleToolPixmap(MouseEvent e) {
		Rectangle rect = getFarAngleToolPixmapRect();
		if (rect != null) {
			return rect.contains(e.x, e.y);
		} else {
			return false;
		}
	}

	/**
	 * Checked before the inherited radius handle, so the angle handle wins where the two overlap.
	 */
	@Override
	public void dragDetected(DragDetectEvent e) {
		if (!isEditMode()) return;
		if (dragOccupied) return;
		if (insideFarAngleToolPixmap(e)) {
			dragOccupied = true;
			isAngleToolDragged = true;
		} else {
			super.dragDetected(e);
		}
	}

	/**
	 * Calculates A value and other
	 * @param x
	 * @param y
	 */
	private void calculateNewAttributes(int x, int y) {
		Point p1 = getCurrentPos();
		double rf = Math.hypot(x - p1.x, y - p1.y);
		// Closer than 3 px the direction is unstable and rf is near zero, so the move is ignored.
		if (rf < 3) return;
		
		// Pointer direction with y pointing up, from -90° to 270°: asin covers the right half, and
		// left-half points are mirrored with π − angle.
		double angle = Math.asin(-(y - p1.y) / rf);
		if (x < p1.x) angle = Math.PI - angle;
		// The angle spans from the pointer direction to arcDirectionDegree, and negative
		// differences wrap by 360. For example, arcDirectionDegree 120 with the pointer straight
		// right gives angleDegree 120.
		double diff = this.arcDirectionDegree - Math.toDegrees(angle);
		if (diff < 0.0) {
			angleDegree = 360 + diff;
		} else {
			angleDegree = diff;
		}
		// Rotating the pointer back by half the angle gives the radius handle's target on the
		// bisector (60° in the example); calculateDeltas then puts the handle there exactly.
		angle = Math.toRadians(angleDegree / 2);
		double xx = (x - p1.x) * Math.cos(angle) + (y - p1.y) * Math.sin(angle) + p1.x;
		double yy = -(x - p1.x) * Math.sin(angle) + (y - p1.y) * Math.cos(angle) + p1.y;
		calculateDeltas(xx, yy);

		sightRadius = rf;
	}
	
	/**
	 * Drags far rotate tool for enlarge angle
	 * @param e
	 * @param cancel
	 */
	private void processFarToolDrag(MouseEvent e, boolean cancel) {
		if (!isEditMode()) return;
		if (isAngleToolDragged) {
			// Taken before recalculating; union builds a new rectangle, so later in-place cache
			// updates leave it unchanged.
			Rectangle oldArea = getArea();
			Rectangle newArea = oldArea;
			Rectangle lastMapRect = getLastMapRect();
			if (lastMapRect != null && lastMapRect.contains(e.x, e.y)) {
				// Order matters: the deltas come first, then the radius handle is placed from
				// them, then the angle handle is placed from the new radius handle.
				calculateNewAttributes(e.x, e.y);
				calculateRadiusPos();
				calculateFarAngleToolPos();
				newArea = getArea();
			}
			if (cancel) {
				dragOccupied = false;
				isAngleToolDragged = false;
			}
			for (MapObjectListener l : mapObjectListeners) {
				l.dragged(this, oldArea, newArea);
			}
		}
	}
	
	/**
	 * The angle handle is processed before the inherited radius and hover handling.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		processFarToolDrag(e, false);
		super.mouseMove(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		processFarToolDrag(e, true);
		super.mouseUp(e);
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		processFarToolDrag(e, true);
		super.mouseExit(e);
	}
	
}
