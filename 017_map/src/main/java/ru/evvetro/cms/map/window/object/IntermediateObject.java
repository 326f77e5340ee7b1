/*
 * Wraps a persisted device map object as a draggable map item. Its position is stored on the
 * object as fractions of the map area and is converted to pixels whenever the drawn map rectangle
 * changes. Drawing refreshes the pixel position before the base drawing, mouse events move a
 * working position while a drag is active, and applyChanges turns that position back into
 * fractions on the object. A static flag shared by all instances lets only one object own a drag
 * at a time: it is claimed in dragDetected and released on mouse up or exit. Listeners are told of
 * drags, delete clicks and double clicks.
 */
package ru.evvetro.cms.map.window.object;

import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.design.DeviceMapSettings;
import ru.evvetro.cms.map.window.MapCanvas;
import ru.evvetro.cms.map.window.MapObjectListener;
import ru.evvetro.cms.map.window.gc.MapGC;

// этот класс выполняет роль интерфейса к DeviceMapObject
// этот объект можно переносить


public abstract class IntermediateObject extends GenericMapObject {

    private static final Logger logger = LoggerFactory.getLogger(IntermediateObject.class);

    /**
     * Wrapped object; its X and Y are fractions of the map area, not pixels, and only applyChanges
     * writes them.
     */
    private final DeviceMapObject mapObject;

// при перемещении значения x, y эмулируем в этих полях
    private Point initialPos; // координаты относительно pane
    private Point curPos;     // текущие эмулируемые координаты

    /**
     * Static, so it is shared by every instance: set by whichever object detects a drag first and
     * cleared only by that object's mouse up or exit.
     */
    protected static boolean dragOccupied = false;    // события drag обрабатываем только для одного IO
    private boolean dragged = false;
    /**
     * Map area from the last draw; null before the first draw and after discardChanges, so the
     * position methods need a draw first.
     */
    private Rectangle lastMapRect;

    public IntermediateObject(DeviceMapObject mapObject) {
        this.mapObject = mapObject;
    }


    /**
     * Unsaved objects always count as modified; otherwise the working position is compared with
     * the position computed from the stored fractions. Both positions are null until the first
     * draw.
     */
    public boolean isModified() {
        if(!mapObject.isPersisted())
            return true;
        if(!initialPos.equals(curPos))
            return true;
        return false;
    }

// сохранить изменения в mapObject
    public DeviceMapObject applyChanges() {
        if(isModified()) {
            // Inverse of recalculateInitialData: x 150 on a map rectangle starting at 100 and 400
            // wide gives (150-100)/400 = 0.125.
            Double newX = (double)(curPos.x - lastMapRect.x) / lastMapRect.width;
            Double newY = (double)(curPos.y - lastMapRect.y) / lastMapRect.height;
            mapObject.setX(newX);
            mapObject.setY(newY);
            // Brings the stored pixel position into line, so isModified is false until the next
            // move.
            initialPos.x = curPos.x;
            initialPos.y = curPos.y;
        }
        return mapObject;
    }

    public void discardChanges() {
        // With the rectangle cleared, the next draw recomputes both positions from the stored
        // fractions, which drops any unsaved move. dragOccupied is not touched here.
        lastMapRect = null;
        curPos = null;
        dragged = false;
    }

    @Override
    protected boolean isEditMode() {
        return MapCanvas.editMode;
    }

    protected boolean isDragged() {
        return dragged;
    }

    protected Rectangle getLastMapRect() {
        return lastMapRect;
    }

    protected void recalculateInitialData(Rectangle mapArea) {
            // Scales the stored fractions to pixels: X 0.25 on an area at x 100 and 400 wide gives
            // 100 + round(100) = 200.
            initialPos = new Point(mapArea.x + (int)Math.round(mapObject.getX() * mapArea.width),
                    mapArea.y + (int)Math.round(mapObject.getY() * mapArea.height));
            curPos = new Point(initialPos.x, initialPos.y);
    }

    protected Point getInitialPos() {
        return initialPos;
    }

    public DeviceMapObject getDeviceMapObject() {
        return mapObject;
    }

    @Override
    public Point getCurrentPos() {
        return curPos;
    }

    @Override
    public String getCaption() {
        return mapObject.getName();
    }

    @Override
    protected void drawBefore(final MapGC mapGC, Rectangle mapArea) {

        // Rectangles compare by value, so an unchanged map keeps the working position of an
        // ongoing drag instead of resetting it.
        if(lastMapRect == null || !lastMapRect.equals(mapArea)) {
            // область карты изменилась - пересчитываем координаты
            recalculateInitialData(mapArea);
            lastMapRect = mapArea;
        }

        super.drawBefore(mapGC, mapArea);
    }


    @Override
    public Image getDeleteIconNormal() {
        return DeviceMapSettings.getDeleteNormalImage();
    }

    @Override
    public Image getDeleteIconHover() {
        return DeviceMapSettings.getDeleteHoverImage();
    }

    @Override
    protected void deleteClicked() {
        for(MapObjectListener listener : mapObjectListeners)
            listener.removeObject(this);
    }


    public void dragDetected(DragDetectEvent e) {
        if(!isEditMode())
            return;

        // Another object already owns the drag.
        if(dragOccupied)
            return;

        // Only a press on the icon itself starts a drag.
        if(insidePixmap(e)) {
            dragOccupied = true;
            dragged = true;
            logger.trace( "DRAG event: {}, DeviceMapObject: {}", e, mapObject.getName());
        }
    }

    private void processDrag(MouseEvent e, boolean cancel) {
        if(!isEditMode())
            return;

        if(dragged) {
            // The area is read before and after the move so listeners get both. A pointer outside
            // the map leaves the position where it was.
            Rectangle oldArea = getArea();
            Rectangle newArea = oldArea;

            // ограничиваем перемещение областью карты
            if(lastMapRect != null && lastMapRect.contains(e.x, e.y)) {
                curPos.x = e.x;
                curPos.y = e.y;
                newArea = getArea();
            }

            // The release comes after the final position is taken, so the last mouse up point
            // still counts.
            if(cancel) {
                dragOccupied = false;
                dragged = false;
            }

            // Listeners are skipped when nothing moved, which includes a pointer outside the map.
            if(oldArea.equals(newArea))
                return;

            for(MapObjectListener listener : mapObjectListeners)
                listener.dragged(this, oldArea, newArea);
        }
    }

    @Override
    public void mouseMove(MouseEvent e) {
        // The drag step runs before the base handler on each of these mouse events.
        processDrag(e, false);
        super.mouseMove(e);
    }

    @Override
    public void mouseUp(MouseEvent e) {
        processDrag(e, true);
        super.mouseUp(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        processDrag(e, true);
        super.mouseExit(e);
    }


    /*
    :: sobytiya dvoynogo klika :
     */
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        super.mouseDoubleClick(e);
        // A double click notifies listeners only when it lands on the icon.
        if(insidePixmap(e)) {
            for (MapObjectListener listener : mapObjectListeners)
                listener.doubleClicked(this);
        }
    }
}
