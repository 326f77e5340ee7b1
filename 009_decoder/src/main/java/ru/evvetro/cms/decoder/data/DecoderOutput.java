/*
 * Snapshot of one video window's size and zoom window, taken at construction or on update(), so
 * resampling works against fixed values even if the window changes meanwhile. The window reference
 * is kept only to forward the surface part to it; the no-argument constructor leaves it null and
 * is used by clone.
 */
package ru.evvetro.cms.decoder.data;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.SurfacePart;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;

public class DecoderOutput implements Cloneable {
    private int width;
    private int height;
    private double zoomWindowX;
    private double zoomWindowY;
    private double zoomFactor;
    private VideoOutput videoOutput;

    public DecoderOutput(VideoOutput videoOutput) {
        super();
        this.videoOutput = videoOutput;
        update();
    }

    public DecoderOutput() {
        super();
    }

    /**
     * Requires a non-null window; re-reads size and zoom values and replaces the whole snapshot.
     */
    public void update() {
        Point s = videoOutput.getSize();
        width = s.x;
        height = s.y;
        zoomWindowX = videoOutput.getZoomWindowX();
        zoomWindowY = videoOutput.getZoomWindowY();
        zoomFactor = videoOutput.getZoomFactor();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    public double getZoomWindowX() {
        return zoomWindowX;
    }

    public double getZoomWindowY() {
        return zoomWindowY;
    }

    @Override
    public DecoderOutput clone() {
        DecoderOutput result = new DecoderOutput();
        result.width = width;
        result.height = height;
        result.zoomFactor = zoomFactor;
        result.zoomWindowX = zoomWindowX;
        result.zoomWindowY = zoomWindowY;
        result.videoOutput = videoOutput;
        return result;
    }

    public void setSurfacePart(SurfacePart surfacePart) {
        // An instance built without a window drops the surface part instead of failing.
        if (videoOutput != null) {
            videoOutput.setSurfacePart(surfacePart);
        }

    }

    public VideoOutput getVideoOutput() {
        return videoOutput;
    }

    @Override
    public String toString() {
        return "DecoderOutput [width=" + width + ", height=" + height + ", zoomWindowX=" + zoomWindowX
                + ", zoomWindowY=" + zoomWindowY + ", zoomFactor=" + zoomFactor + "]";
    }

}
