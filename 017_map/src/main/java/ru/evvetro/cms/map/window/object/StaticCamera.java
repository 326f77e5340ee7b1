/*
 * A camera map object that draws a translucent gray sector for its view beside its icon. The
 * sector is set by a second stored point, the radius point: its distance from the camera gives the
 * radius, and its direction is the middle of the sector. A stored angle gives the sector width.
 * Both points are turned into pixels together when the map area changes, and the radius point
 * follows the camera by the same offset during a drag. applyChanges stores the radius point back
 * as fractions, with the angle rounded to whole degrees. The reported area includes the sector's
 * bounding square.
 */
package ru.evvetro.cms.map.window.object;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.design.DeviceMapSettings;
import ru.evvetro.cms.map.window.gc.MapGC;

// ugol obzora
public class StaticCamera extends IntermediateObject {

    /**
     * Alpha used only while filling the sector; the previous alpha of the GC is restored
     * afterwards.
     */
    private static int ALPHA = 122;

// pri peredvigenii etot tozhe peredvigaem
    private Point initialRadiusPos;   // ishodnye coordinatu tochki radiusa
    protected PointD radiusPos;         // tekushchie coordinatu tochki radiusa
    /**
     * Pixel distance between the camera and the radius point. It is set on recalculation and does
     * not change during a drag.
     */
    protected double sightRadius;      // radius obzora

    /**
     * Reused rectangle that is updated in place, so anyone holding the returned reference sees
     * later changes.
     */
    private Rectangle lastSightRangeRect;

    /**
     * Start angle of the sector in degrees, measured counterclockwise from the positive x axis, as
     * SWT arcs use.
     */
    protected double arcDirectionDegree;

    protected double angleDegree;

    public StaticCamera(DeviceMapObject mapObject) {
        super(mapObject);
        if(!mapObject.getType().equals(DeviceMapObject.Type.CAMERA))
            throw new IllegalArgumentException("Invalid type of map object. Must be CAMERA");
    }

    @Override
    public boolean isModified() {
        // Radius point and angle changes are checked only when the base reports no change;
        // otherwise the base result decides.
        boolean result = super.isModified();
        if(!result) {
            if((initialRadiusPos.x != radiusPos.x) || (initialRadiusPos.y != radiusPos.y))
                return true;
            if(angleDegree != getDeviceMapObject().getAngle())
                return true;
        }
        return result;
    }

    @Override
    public DeviceMapObject applyChanges() {
        // The base call has already synced the camera position, so the check below depends on the
        // radius point, the angle, or the object being unsaved.
        DeviceMapObject object = super.applyChanges();
        if(isModified()) {
            // Same fraction conversion as the camera position, here applied to the fractional
            // radius point.
            Double newRX = (radiusPos.x - getLastMapRect().x) / getLastMapRect().width;
            Double newRY = (radiusPos.y - getLastMapRect().y) / getLastMapRect().height;
            object.setRX(newRX);
            object.setRY(newRY);
            // Rounded because the stored start point holds whole pixels.
            initialRadiusPos.x = (int) Math.round(radiusPos.x);
            initialRadiusPos.y = (int) Math.round(radiusPos.y);
            object.setAngle((int) Math.round(angleDegree));
        }

        return object;
    }

    @Override
    public void discardChanges() {
        super.discardChanges();
        radiusPos = null;
        lastSightRangeRect = null;
    }

    @Override
    public Image getPixmap() {
        return DeviceMapSettings.getCameraImage();
    }

    protected Point getInitialRadiusPos() {
        return initialRadiusPos;
    }

    protected PointD getRadiusPos() {
        return radiusPos;
    }

    protected int getSightRadius() {
        return (int)Math.round(sightRadius);
    }

    /**
     * Square centered on the camera with a side of twice the rounded radius: a camera at (200,150)
     * with radius 50 gives (150,100,100,100).
     */
    protected Rectangle getSightRangeRect() {
        Point p1 = getCurrentPos();
        int r = getSightRadius();
        int destX = p1.x - r;
        int destY = p1.y - r;

        if(lastSightRangeRect == null)
            lastSightRangeRect = new Rectangle(destX, destY, r*2, r*2);
        else if(lastSightRangeRect.x != destX || lastSightRangeRect.y != destY || lastSightRangeRect.width != r*2 || lastSightRangeRect.height != r*2) {
            lastSightRangeRect.x = destX;
            lastSightRangeRect.y = destY;
            lastSightRangeRect.width = r*2;
            lastSightRangeRect.height = r*2;
        }
        return lastSightRangeRect;
    }

    
    /*
    :: Draw sight range
     */
    private void drawSightRange(final MapGC mapGC) {
        Rectangle rect = getSightRangeRect();

        // Display.getCurrent returns the display of the calling thread, so this must run on the UI
        // thread.
        mapGC.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

        int alpha = mapGC.getAlpha();
        if(alpha != ALPHA)
            mapGC.setAlpha(ALPHA);

        // A negative sweep draws clockwise from the start angle, so the sector covers angleDegree
        // degrees, centered on the radius point's direction.
        mapGC.fillArc(rect.x, rect.y, rect.width, rect.height,
                (int)Math.round(arcDirectionDegree),
                -(int)Math.round(angleDegree));

        if(alpha != ALPHA)
            mapGC.setAlpha(alpha);
    }

    protected void calculateRadiusPos() {
        // Without a drag, the radius point keeps its recalculated position.
        if(!isDragged())
            return;

        Point curPos = getCurrentPos();
        Point initialPos = getInitialPos();
        // Shifts by the camera's drag offset: a camera moved from (200,150) to (230,140) takes a
        // radius point at (250,150) to (280,140).
        radiusPos.x = initialRadiusPos.x + (curPos.x - initialPos.x);
        radiusPos.y = initialRadiusPos.y + (curPos.y - initialPos.y);
    }

    @Override
    protected void recalculateInitialData(Rectangle mapArea) {
        super.recalculateInitialData(mapArea);
        initialRadiusPos = new Point(mapArea.x + (int)Math.round(getDeviceMapObject().getRX() * mapArea.width),
                mapArea.y + (int)Math.round(getDeviceMapObject().getRY() * mapArea.height));
        radiusPos = new PointD(initialRadiusPos.x, initialRadiusPos.y);

        Point p1 = getInitialPos();
        Point p2 = initialRadiusPos;

        // The distance gives the radius. The asin of the negated y difference gives the direction
        // with y pointing up, since screen y grows downward. Math.asin covers only -90 to 90
        // degrees, so points left of the camera are mirrored with PI minus the angle.
        double rf = Math.hypot(p2.x - p1.x, p2.y - p1.y);
        double asin = Math.asin(-(p2.y - p1.y) / rf);
        if(p2.x < p1.x)
            asin = Math.PI - asin;

        sightRadius = rf;
        angleDegree = getDeviceMapObject().getAngle();
        // Adding half the width puts the radius point's direction in the middle of the sector:
        // direction 0 with angle 60 starts the arc at 30. Values above 270 are brought down by
        // 360.
        arcDirectionDegree = Math.toDegrees(asin) + angleDegree/2;
        while(arcDirectionDegree > 270)
            arcDirectionDegree = arcDirectionDegree - 360;
    }

    @Override
    protected void drawBefore(final MapGC mapGC, Rectangle mapArea) {
        super.drawBefore(mapGC, mapArea);
        // Order matters: the base draw recomputes positions when the map changes, then the radius
        // point follows any drag, and only then is the sector drawn.
        calculateRadiusPos();
        drawSightRange(mapGC);
    }

    @Override
    public Rectangle getArea() {
        Rectangle result = super.getArea();
        // The union with the sector square makes the area passed to drag listeners cover the
        // sector as well.
        result = result.union(getSightRangeRect());
        return result;
    }
}
