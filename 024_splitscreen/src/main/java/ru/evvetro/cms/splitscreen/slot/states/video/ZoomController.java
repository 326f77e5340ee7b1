/*
 * Turns mouse input on a slot into zoom changes on its video output, and tells each registered
 * ZoomListener after every change. The wheel zooms in at the pointer or zooms out. A left-button
 * drag on the slot pans by the pointer's movement, and a press or drag on the thumbnail jumps the
 * zoom to the matching relative point. The constructor hooks these handlers onto the slot
 * composite and the thumbnail. release resets the zoom, notifies the listeners once more and
 * unhooks from the composite.
 */
package ru.evvetro.cms.splitscreen.slot.states.video;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;

import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.listeners.ZoomListener;
import ru.evvetro.cms.splitscreen.slot.videooutputs.SlotVideoOutput;
import ru.evvetro.cms.splitscreen.slot.widgets.GLThumbnail;

public class ZoomController implements MouseWheelListener, MouseMoveListener, MouseListener{
    private List<ZoomListener> listeners = new Vector<>();
    private SlotVideoOutput videoOutputArea;
    private Slot slot;
    private GLThumbnail thumbnail;
    private ThumbnailListener thumbnailListener;
    /**
     * Last pointer position, set on press and after each drag step, so each move applies only the
     * change since the previous event.
     */
    private int x;
    private int y;
    public ZoomController(SlotVideoOutput videoOutputArea, Slot slot, GLThumbnail thumbnail) {
        this.slot = slot;
        this.videoOutputArea = videoOutputArea;
        this.thumbnail = thumbnail;
        this.thumbnailListener = new ThumbnailListener();

        this.slot.getComposite().addMouseWheelListeners(this);
        this.slot.getComposite().addMouseMoveListeners(this);
        this.slot.getComposite().addMouseListener(this);
        thumbnail.addMouseListener(thumbnailListener);
        thumbnail.addMouseMoveListeners(thumbnailListener);
    }

    @Override
    public void mouseScrolled(MouseEvent e) {
        // A negative count zooms in around the pointer; zero or positive counts zoom out.
        if(e.count<0){
            videoOutputArea.zoomIn(e.x, e.y);
        }else{
            videoOutputArea.zoomOut();
        }
        for (ZoomListener listener : listeners) {
            listener.zoom(videoOutputArea, slot.getThumbnailVideoOutput());
        }
    }

    public void add(ZoomListener listener){
        this.listeners.add(listener);
    }

    public void remove(ZoomListener listener){
        this.listeners.remove(listener);
    }

    @Override
    public void mouseMove(MouseEvent e) {
        if ((e.stateMask & SWT.BUTTON1) != 0) {
            // Only drags with the left button held pan. The offset is previous minus current, so a
            // move of 10 to the right passes -10.
            videoOutputArea.moveZoom(x - e.x, y - e.y);
            for (ZoomListener listener : listeners) {
                listener.zoom(videoOutputArea, slot.getThumbnailVideoOutput());
            }
            x = e.x;
            y = e.y;
        }
    }

    public void setZoomCoords(double x, double y) {
        videoOutputArea.setZoomCoords(x, y);
        for (ZoomListener listener : listeners) {
            listener.zoom(videoOutputArea, slot.getThumbnailVideoOutput());
        }
    }

    private class ThumbnailListener implements MouseMoveListener, MouseListener {
        @Override
        public void mouseMove(MouseEvent e) {
            if ((e.stateMask & SWT.BUTTON1) != 0) {
                // Dividing the pointer's offset inside the thumbnail by its size gives fractions:
                // with the thumbnail at x 600 and 160 wide, a press at 680 gives 0.5.
                double x = (e.x-thumbnail.getAbsoluteBounds().x);
                double y = (e.y-thumbnail.getAbsoluteBounds().y);
                setZoomCoords(x/thumbnail.getAbsoluteBounds().width, y/thumbnail.getAbsoluteBounds().height);
            }
        }

        @Override
        public void mouseDoubleClick(MouseEvent e) {
        }

        @Override
        public void mouseDown(MouseEvent e) {
            double x = (e.x-thumbnail.getAbsoluteBounds().x);
            double y = (e.y-thumbnail.getAbsoluteBounds().y);
            setZoomCoords(x/thumbnail.getAbsoluteBounds().width, y/thumbnail.getAbsoluteBounds().height);
        }
        @Override
        public void mouseUp(MouseEvent e) {
        }
    }



    @Override
    public void mouseDoubleClick(MouseEvent e) {
    }

    @Override
    public void mouseDown(MouseEvent e) {
        x = e.x;
        y = e.y;
    }

    @Override
    public void mouseUp(MouseEvent e) {
    }

    public void release() {
        videoOutputArea.resetZoom();
        // Listeners are notified from a copy, so a listener that removes itself during zoom cannot
        // disturb the iteration.
        List<ZoomListener> tmp = new ArrayList<>(listeners);
        for (ZoomListener listener : tmp) {
            listener.zoom(videoOutputArea, slot.getThumbnailVideoOutput());
        }
        // The list is cleared only after this last notification, so listeners lay out for the
        // reset zoom first.
        listeners.clear();
        slot.getComposite().removeMouseWheelListener(this);
        slot.getComposite().removeMouseMoveListener(this);
        slot.getComposite().removeMouseListener(this);
    }

}
