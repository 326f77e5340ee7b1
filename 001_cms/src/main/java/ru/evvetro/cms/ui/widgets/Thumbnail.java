/*
 * Canvas that paints either a still image or an animation image, stretched to its size or centred
 * at native size; setting one source clears the other and requests a repaint. An inner task
 * redraws the control and reports itself active only while an animation image is set.
 */
package ru.evvetro.cms.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.resources.AnimationImage;

public class Thumbnail extends Canvas implements PaintListener {

    public static enum ImageOutPolicy {
        SCALED,
        CENTER
    };

    protected Image image;
    protected AnimationImage animationImage;
    private Task task;
    protected ImageOutPolicy imageOutPolicy;

    public Thumbnail(Composite parent, int style) {
        // DOUBLE_BUFFERED is OR-ed into whatever style the caller passes.
        super(parent, style | SWT.DOUBLE_BUFFERED);

        imageOutPolicy = ImageOutPolicy.SCALED;

        addPaintListener(this);

        // Returned by getTask; run skips the redraw once the control is disposed, and isActive
        // turns true only while an animation image is set.
        task = new Task(getDisplay()) {
            @Override
            public void run() {
                if ( Thumbnail.this.isDisposed() != true )
                    Thumbnail.this.redraw();
            }

            @Override
            public boolean isActive() {
                if ( Thumbnail.this.animationImage != null )
                    return true;
                else
                    return false;
            }
        };
    }

    public void setImage(Image image) {
        this.image = image;
        this.animationImage = null;
        redraw();
    }

    public void setAnimationImage(AnimationImage animationImage) {
        this.image = null;
        this.animationImage = animationImage;
        redraw();
    }

    public Task getTask() {
        return this.task;
    }

    public ImageOutPolicy getImageOutPolicy() {
        return imageOutPolicy;
    }

    public void setImageOutPolicy(ImageOutPolicy imageOutPolicy) {
        this.imageOutPolicy = imageOutPolicy;
    }

    private void drawThumbnailImage(GC gc, Image image) {
        int x = 0, y = 0, width = 0, height = 0;

        // SCALED stretches the whole image to the control; CENTER keeps native size, e.g. a 120x80
        // image in a 200x100 control lands at (40, 10), and a larger image gets negative offsets
        // and is clipped.
        switch (imageOutPolicy) {
            case SCALED:
                x = 0;
                y = 0;
                width = getSize().x;
                height = getSize().y;
                break;

            case CENTER:
                x = (getSize().x - image.getImageData().width) / 2;
                y = (getSize().y - image.getImageData().height) / 2;
                width = image.getImageData().width;
                height = image.getImageData().height;
                break;
        }

        gc.drawImage(image, 0, 0, image.getImageData().width, image.getImageData().height, x, y, width, height);
    }

    @Override
    public void paintControl(PaintEvent e) {
        // The setters null the other source, so normally only one of these draws.
        if ( image != null )
            drawThumbnailImage(e.gc, image);

        if ( animationImage != null )
            drawThumbnailImage(e.gc, animationImage.getImage());
    }

    @Override
    public void dispose() {
        // Detach the listener before the base dispose.
        removePaintListener(this);
        super.dispose();
    }
}
