/*
 * Feeds a decoder surface to a GLThumbnail preview that has no zoom. zoomFactor is fixed at 1 and
 * the zoom window at 0,0, the size comes from the thumbnail's bounds, and loadSurfacePart only
 * swaps in the surface texture.
 */
package ru.evvetro.cms.splitscreen.slot.videooutputs;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.SurfacePart;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.splitscreen.interfaces.GLSurface;
import ru.evvetro.cms.splitscreen.slot.widgets.GLThumbnail;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * Класс отвечает за управление видеопотоком и содержит все необходимые
 * параметры для отображения на превью-окне. <br>
 */
public class ThumbnailVideoOutput implements VideoOutput {

    private GLThumbnail thumbnail;
    private SurfacePart surfacePart;

    public void setWidget(GLThumbnail thumbnail) {
        this.thumbnail = thumbnail;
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
        // setWidget must have been called first, since the thumbnail's bounds are read directly.
        GLRectangle bounds = thumbnail.getBounds();
        return new Point((int) bounds.width, (int) bounds.height);
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomFactor
     */
    public double getZoomFactor() {
        // The constant 1 makes callers treat the preview as always showing the whole frame.
        return 1;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomWindowX
     */
    public double getZoomWindowX() {
        return 0;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#getZoomWindowY
     */
    public double getZoomWindowY() {
        return 0;
    }

    /** (non-javadoc)
     * @see ru.evvetro.cms.decoder.interfaces.VideoOutput#loadSurfacePart
     */
    public void loadSurfacePart() {
        // Without a thumbnail nothing happens. With one, surfacePart must already be set and its
        // surface must be a GLSurface, because both are dereferenced and cast here.
        if (thumbnail != null) {
            thumbnail.getOutput().setTextureModule(
                    ((GLSurface) surfacePart.getSurface()).getTextureModule());
        }
    }

    /**
     * Empty because this output keeps no zoom state to clear.
     */
    public void resetZoom() {
    }
}
