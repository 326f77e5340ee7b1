/*
 * Extends the thumbnail with three flags and, when a still image is shown and any flag is set,
 * paints a matching badge icon for each set flag in a row along the bottom-left corner. Badges
 * come from ArchiveDesignSettings; a missing icon is skipped without taking space.
 */
package ru.evvetro.cms.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.ArchiveDesignSettings;

public class ThumbnailWithEvents extends Thumbnail {
    private static int MARGIN = 5;

    private boolean motion = false;
    private boolean DI = false;
    private boolean DO = false;

    public ThumbnailWithEvents(Composite parent) {
        super(parent, SWT.NONE);
    }

    /**
     * Flags are stored before delegating, so the repaint the base setter requests sees them; the
     * inherited setImage(Image) leaves earlier flags untouched.
     */
    public void setImage(Image image, boolean motion, boolean DI, boolean DO) {
        this.motion = motion;
        this.DI = DI;
        this.DO = DO;

        super.setImage(image);
    }

    @Override
    public void paintControl(PaintEvent e) {
        super.paintControl(e);

        // Only still images get badges; an animation image leaves image null.
        if ( image != null && canDrawEvents() ) {
            int height = getSize().y;
            int x = 0;

            if ( motion ) {
                Image img = ArchiveDesignSettings.getThumbMotionImage();
                if ( img != null ) {
                    Rectangle bounds = img.getBounds();
                    // Each badge adds MARGIN then its width to x and sits MARGIN above the bottom
                    // edge: with 16x16 icons in a 100-high control the first lands at (5, 79), the
                    // next at (26, 79).
                    x += MARGIN;
                    int y = height - MARGIN - bounds.height;
                    e.gc.drawImage(img, 0, 0, bounds.width, bounds.height, x, y, bounds.width, bounds.height);
                    x += bounds.width;
                }
            }

            if ( DI ) {
                Image img = ArchiveDesignSettings.getThumbDIImage();
                if ( img != null ) {
                    Rectangle bounds = img.getBounds();
                    x += MARGIN;
                    int y = height - MARGIN - bounds.height;
                    e.gc.drawImage(img, 0, 0, bounds.width, bounds.height, x, y, bounds.width, bounds.height);
                    x += bounds.width;
                }
            }

            if ( DO ) {
                Image img = ArchiveDesignSettings.getThumbDOImage();
                if ( img != null ) {
                    Rectangle bounds = img.getBounds();
                    x += MARGIN;
                    int y = height - MARGIN - bounds.height;
                    e.gc.drawImage(img, 0, 0, bounds.width, bounds.height, x, y, bounds.width, bounds.height);
                    x += bounds.width;
                }
            }
        }
    }

    private boolean canDrawEvents() {
        return (motion | DI | DO);
    }
}
