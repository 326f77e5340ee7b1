/*
 * Wraps a ThumbnailWithEvents that fills this composite and switches it between two modes. The
 * waiting mode shows a centered animation whose task is registered with the task manager. The
 * final mode shows a scaled image with DI, DO and motion flags taken from the result's events, and
 * setting it unregisters the animation task. An optional play label can be overlaid at the
 * bottom-left corner and is released again by hidePlayButton or dispose.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.thumb;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.DoOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.widgets.Thumbnail;
import ru.evvetro.cms.ui.widgets.ThumbnailWithEvents;

public class SearchThumbnail extends Composite {

    private final ThumbnailWithEvents thumbnail;
    private Image image;
    private Label playControl;

    public SearchThumbnail(Composite parent, int style) {
        super(parent, style);
        // Zero margins and spacing let the inner thumbnail cover the whole composite.
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
        this.thumbnail = new ThumbnailWithEvents(this);
        this.thumbnail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void setWait() {
        if (this.thumbnail != null) {
            this.thumbnail.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
            this.thumbnail.setImageOutPolicy(Thumbnail.ImageOutPolicy.CENTER);
            this.thumbnail.setAnimationImage(DesignSettings.getWaitAnimation());
            // Registering the thumbnail's task is what drives the wait animation;
            // setSearchResultImage unregisters it.
            Activator.getTaskManager().addTask(this.thumbnail.getTask());
        }
    }

    public void setSearchResultImage(Image image, List<Event> events) {
        // Calls after disposal are ignored, for example an image that arrives after its tile was
        // closed.
        if (this.thumbnail != null && !thumbnail.isDisposed()) {
            // The image is stored even when null, and hasImage then reports false.
            this.image = image;
            Activator.getTaskManager().removeTask(this.thumbnail.getTask());
            boolean motion = false;
            boolean DI = false;
            boolean DO = false;
            if (events != null) {
                // Any number of events simply set flags, so their order and repeats do not matter;
                // other event types are ignored.
                for (Event e:events) {
                    if (e instanceof MotionOn) {
                        motion = true;
                    } else if (e instanceof DiOn) {
                        DI = true;
                    } else if (e instanceof DoOn) {
                        DO = true;
                    }
                }
            }
            // Switches from the CENTER policy used by the wait animation to SCALED, so the picture
            // fits the widget.
            this.thumbnail.setImageOutPolicy(Thumbnail.ImageOutPolicy.SCALED);
            this.thumbnail.setImage(image, motion, DI, DO);
        }
    }
    
    public boolean hasImage() {
        if (image != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        this.thumbnail.addMouseListener(listener);
    }
    
    protected void showPlaybutton() {
        this.playControl = new Label(this, SWT.NONE);
        this.playControl.setImage(ArchiveDesignSettings.getPlaybackPlayImage());
        
        // This cursor is owned by the label and is disposed with it in hidePlayButton.
        Cursor hand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
        this.playControl.setCursor(hand);
        GridData gridData = new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false);
        // exclude keeps the label out of the grid layout so it can be placed by hand. With a
        // height of 288 and a 32-pixel image, it sits at y = 256.
        gridData.exclude = true;
        this.playControl.setLayoutData(gridData);
        Rectangle bounds = this.playControl.getImage().getBounds();
        this.playControl.setBounds(0, getBounds().height - bounds.height, bounds.width, bounds.height);
        
        // moveAbove(null) raises the label to the top of the z-order so it is drawn over the
        // thumbnail.
        this.playControl.moveAbove(null);
    }
    
    protected void hidePlayButton() {
        if (this.playControl != null && !this.playControl.isDisposed()) {
            // The label's image and cursor are disposed before the label itself, and the field is
            // reset so a later call does nothing.
            if (this.playControl.getImage() != null && !this.playControl.getImage().isDisposed()) {
                this.playControl.getImage().dispose();
            }
            if (this.playControl.getCursor() != null && !this.playControl.getCursor().isDisposed()) {
                this.playControl.getCursor().dispose();
            }
            this.playControl.dispose();
            this.playControl = null;
        }
        
    }
    
    @Override
    public void dispose() {
        // Releases the play label's resources before the children are disposed.
        hidePlayButton();
        super.dispose();
    }
}
