/*
 * Keeps one slot's video zoom state and hands the decoder's surface texture to the slot's
 * VideoOutputArea. The zoom window is held in normalized frame coordinates. zoomFactor is the
 * visible fraction of each axis, where 1 shows the whole frame, and zoomX/zoomY are the window's
 * top-left corner, kept by checkZoomArea within 0..1-zoomFactor. zoomIn, moveZoom and zoomOut
 * convert pixel input into that space through getSize, which reads the slot composite's bounds.
 * loadSurfacePart then textures either the whole surface or a sub-rectangle, depending on whether
 * zoomFactor is 1, and does nothing until setWidget has been called.
 */
package ru.evvetro.cms.splitscreen.slot.videooutputs;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.SurfacePart;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.splitscreen.interfaces.GLSurface;
import ru.evvetro.cms.splitscreen.slot.impl.SlotImpl;
import ru.evvetro.cms.splitscreen.slot.widgets.VideoOutputArea;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * Класс отвечает за управление видеопотоком и содержит все необходимые
 * параметры для отображения на слоте. <br>
 */
public class SlotVideoOutput implements VideoOutput {

    private VideoOutputArea widget;
    /**
     * Smallest zoomFactor from which zoomIn still zooms. With halving the steps are 1, 0.5, 0.25,
     * 0.125; at 0.125 zoomIn returns unchanged.
     */
    private static final double MAXIMUM_ZOOM = 0.125;
    private static final double ZOOM_FACTOR = 2;
    private double zoomFactor = 1;
    private double zoomX = 0;
    private double zoomY = 0;
    private SurfacePart surfacePart;
    private Point currentSize;
    private SlotImpl slot;

    public SlotVideoOutput(SlotImpl slot) {
        this.slot = slot;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#setSurfacePart
     */
    public void setSurfacePart(SurfacePart surfacePart) {
        this.surfacePart = surfacePart;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getSurfacePart
     */
    public SurfacePart getSurfacePart() {
        return surfacePart;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getSize
     */
    public Point getSize() {
        GLRectangle bounds = slot.getComposite().getBounds();
        return new Point((int) bounds.width, (int) bounds.height);
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomFactor
     */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomWindowX
     */
    public double getZoomWindowX() {
        return zoomX;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomWindowY
     */
    public double getZoomWindowY() {
        return zoomY;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#loadSurfacePart
     */
    public void loadSurfacePart() {
        if (widget == null)
            return;

        if (surfacePart != null) {

            // Unzoomed: the widget shows the whole surface texture, and the compositor bounds are
            // set to the surface size unless currentSize already equals it.
            if (getZoomFactor() == 1) {
                GLSurface surface =
                        (GLSurface) surfacePart.getSurfaceParams().getSurface();
                if (surface == null)
                    return;

                Point slotSize =
                        surfacePart.getSurfaceParams().getSurface().getSize();
                if (currentSize == null || !(currentSize.x == slotSize.x &&
                        currentSize.y == slotSize.y)) {
                    widget.getVideoStateCompositor().setVideoOutputBounds(slotSize);
                }
                if (widget != null && surface != null)
                    widget.setTextureModule(surface.getTextureModule());
            } else {
                GLSurface surface =
                        (GLSurface) surfacePart.getSurfaceParams().getSurface();
                if (surface == null)
                    return;

                // Zoomed: the texture is cropped to the rectangle the SurfacePart supplies, not to
                // one computed here from zoomX/zoomY.
                GLRectangle r = new GLRectangle(surfacePart.getSurfacePart().x,
                        surfacePart.getSurfacePart().y,
                        surfacePart.getSurfacePart().w,
                        surfacePart.getSurfacePart().h);

                widget.getVideoStateCompositor().setVideoOutputBounds();
                widget.setTextureBounds(r);
                widget.setTextureModule(surface.getTextureModule());
            }
        }
    }

    /**
     * Увеличивание масштаба трансляции
     * @param cX
     * @param cY
     */
    public void zoomIn(int cX, int cY) {
        if (zoomFactor <= MAXIMUM_ZOOM)
            return;
        double nextZoom = zoomFactor / ZOOM_FACTOR;

        Point s = getSize();
        // Converts the click to an absolute normalized position (zoomX plus its share of the
        // current window), then subtracts half the new window so the window is centred there.
        // Example: factor 1, zoomX 0, cX 300 on a 400-px slot gives 0.75 - 0.25 = 0.5; the factor
        // becomes 0.5 and clamping to 0..0.5 keeps 0.5.
        zoomX += ((((double) cX) / s.x) * zoomFactor) - (nextZoom / 2);
        zoomY += ((((double) cY) / s.y) * zoomFactor) - (nextZoom / 2);

        zoomFactor = nextZoom;

        // fixing zoom area bounds
        checkZoomArea();
    }

    /**
     * Перемещение области трансляции
     * @param dX
     * @param dY
     */
    public void moveZoom(int dX, int dY) {
        Point s = getSize();
        // The pixel drag is scaled by zoomFactor, so the same mouse distance pans less of the
        // frame when zoomed further in. For example, 100 px on a 400-px slot at factor 0.25 moves
        // 0.0625.
        zoomX += (((double) dX) / s.x) * zoomFactor;
        zoomY += (((double) dY) / s.y) * zoomFactor;
        checkZoomArea();
    }

    /**
     * Уменьшение масштаба трансляции
     */
    public void zoomOut() {
        if (zoomFactor >= 1)
            return;
        // Shifting by half the old window before doubling keeps the window centre in place: factor
        // 0.5 at zoomX 0.25 (centre 0.5) becomes factor 1 at zoomX 0.
        zoomX -= zoomFactor / 2;
        zoomY -= zoomFactor / 2;
        zoomFactor *= ZOOM_FACTOR;

        // fixing zoom area bounds
        checkZoomArea();
    }

    /**
     * проверка области трансляции
     */
    public void checkZoomArea() {
        // At factor 1 the allowed range collapses to 0..0, so the window then always covers the
        // whole frame.
        zoomX = toBounds(zoomX, 0, 1 - zoomFactor);
        zoomY = toBounds(zoomY, 0, 1 - zoomFactor);
    }

    private double toBounds(double v, double min, double max) {
        return v < min ? min : (v > max) ? max : v;
    }

    /**
     * Центрирование области трансляции на заданной точке
     * @param cX
     * @param cY
     */
    public void setZoomCoords(double cX, double cY) {
        // cX and cY are already normalized (0..1), unlike the pixel arguments of zoomIn. Example:
        // centre 0.9 at factor 0.25 gives 0.775, which is clamped to 0.75.
        zoomX = cX - getZoomFactor() / 2;
        zoomY = cY - getZoomFactor() / 2;
        checkZoomArea();
    }

    /**
     * задание виджета
     * @param widget
     */
    public void setWidget(VideoOutputArea widget) {
        this.widget = widget;
    }

    /**
     * Отмена зума области
     */
    public void resetZoom() {
        // Widget and texture bounds are not touched here; the next loadSurfacePart takes the
        // unzoomed branch.
        zoomX = zoomY = 0;
        zoomFactor = 1;
    }
}
