/*
 * Pairs a fractional source area of a picture with a destination pixel size and an optional
 * surface to draw into. Constructors and clone copy the rectangle and point they receive; clone
 * does not carry the surface over.
 */
package ru.evvetro.cms.decoder.data;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.Surface;

/**
 * Тип Surface может быть null -  он только задаёт область и размер картинки
 */
public class PicturePart {
    private Surface surface;
    private DoubleRectangle field;
    private Point size;

    public PicturePart(Point dstSize) {
        super();
        this.size = new Point(dstSize.x, dstSize.y);
        // Default field covers the whole picture.
        field = new DoubleRectangle();
    }

    public PicturePart(DoubleRectangle srcField) {
        field = srcField.clone();
    }

    public PicturePart(DoubleRectangle srcField, Point dstSize) {
        super();
        // Either argument may be null, leaving the matching field null.
        if (dstSize != null) {
            this.size = new Point(dstSize.x, dstSize.y);
        }
        if (srcField != null) {
            this.field = srcField.clone();
        }
    }

    public DoubleRectangle getPictureField() {
        return field;
    }

    public Point getDstSize() {
        return size;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public PicturePart clone() {
        return new PicturePart(field, size);
    }
}
