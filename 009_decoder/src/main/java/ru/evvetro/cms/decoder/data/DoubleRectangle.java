/*
 * Rectangle with double coordinates for zoom windows given as fractions of a picture, where the
 * default instance 0,0,1,1 covers the whole picture. It converts to integer pixels for a given
 * size, re-expresses itself relative to a container rectangle, and grows to enclose another
 * rectangle.
 */
package ru.evvetro.cms.decoder.data;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Класс содержащий значение прямоугольника с плавающей точкой
 */
public class DoubleRectangle {
    public double x;
    public double y;
    public double w;
    public double h;

    public DoubleRectangle(double x, double y, double width, double height) {
        super();
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;
    }

    public DoubleRectangle() {
        super();
        this.w = 1d;
        this.h = 1d;
    }

    /**
     * Uses the zoom factor for both width and height, so the result is square in fractional units.
     */
    public DoubleRectangle(DecoderOutput videoOutputPort) {
        super();

        this.x = videoOutputPort.getZoomWindowX();
        this.y = videoOutputPort.getZoomWindowY();
        this.w = videoOutputPort.getZoomFactor();
        this.h = videoOutputPort.getZoomFactor();
    }

    public Rectangle getRectangle(int width, int height) {
        // Casts truncate: x 0.25 and w 0.5 on width 101 give pixel x 25 and width 50.
        return new Rectangle((int) (x * width), (int) (y * height), (int) (w * width), (int) (h * height));
    }

    /**
     * Возвращает этот прямоугольник в координатах, относительных к container
     */
    public DoubleRectangle getRectangle(DoubleRectangle container) {
        DoubleRectangle r = new DoubleRectangle();
        // Example: this 0.5,0.5,0.25,0.25 inside container 0.5,0,0.5,1 gives x 0, y 0.5, w 0.5, h
        // 0.25.
        r.x = (this.x - container.x) / container.w;
        r.y = (this.y - container.y) / container.h;
        r.w = (this.x + this.w - container.x) / container.w - r.x;
        r.h = (this.y + this.h - container.y) / container.h - r.y;
        return r;
    }

    /**
     * Расширяет текущий прямоугольник до прямоугольника, охватывающего и его, и прямоугольник b
     * 
     * @param b
     */
    public void add(DoubleRectangle b) {
        // w and h briefly hold the right and bottom edges, so the max must be taken before x and y
        // move to the minimum.
        this.w = Math.max(this.x + this.w, b.x + b.w);
        this.h = Math.max(this.y + this.h, b.y + b.h);
        this.x = Math.min(this.x, b.x);
        this.y = Math.min(this.y, b.y);
        this.w -= this.x;
        this.h -= this.y;
    }

    @Override
    public DoubleRectangle clone() {
        return new DoubleRectangle(this.x, this.y, this.w, this.h);
    }

    @Override
    public String toString() {
        return "DoubleRectangle [x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + "]";
    }

}
