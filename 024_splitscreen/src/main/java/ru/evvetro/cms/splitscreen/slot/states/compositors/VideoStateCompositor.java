/*
 * Lays out a video slot: the time label, an optional thumbnail and the video output area. compose
 * picks a layout from the slot output's zoom factor and records in showThumbnail whether a
 * thumbnail was placed. cursorEnter and cursorExit read that flag to fade the thumbnail and move
 * the time label. As a ZoomListener it recomposes with the slot composite's bounds on each zoom
 * change, and it registers itself with the video output area in the constructor.
 */
package ru.evvetro.cms.splitscreen.slot.states.compositors;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.plugin.Activator;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.listeners.ZoomListener;
import ru.evvetro.cms.splitscreen.slot.states.VideoState;
import ru.evvetro.cms.splitscreen.slot.widgets.GLThumbnail;
import ru.evvetro.cms.splitscreen.slot.widgets.VideoOutputArea;
import ru.evvetro.cms.ui.opengl.effects.FadeEffect;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

public class VideoStateCompositor implements ZoomListener, SlotCompositor{
    protected Slot slot;
    protected VideoState videoState;

    private final FadeEffect thumbnailEffect = new FadeEffect();
    private GLThumbnail thumbnail;
    private VideoOutputArea videoOutputArea;

    /**
     * Set by compose; the cursor handlers act only while it is true.
     */
    protected boolean showThumbnail;

    public VideoStateCompositor(VideoState videoState) {
        this.videoState = videoState;
        this.slot = videoState.getSlot();

        this.thumbnail = videoState.getThumbnail();
        this.videoOutputArea = videoState.getVideoOutputArea();

        this.thumbnail.addEffect(thumbnailEffect);
        this.videoOutputArea.setVideoStateCompositor(this);
    }

    @Override
    public void release() {
        this.thumbnail.removeEffect(thumbnailEffect);
    }

    @Override
    public void compose(GLRectangle bounds) {
        // At a zoom factor of exactly 1 the thumbnail is hidden; any other factor tries to show
        // it.
        if (slot.getVideoOutput().getZoomFactor() == 1) {
            composeWithoutThumbnail(bounds);
        } else {
            composeWithThumbnail(bounds);
        }
    }

    private void composeWithoutThumbnail(GLRectangle slotBounds) {
        thumbnail.hide();

        videoState.getTime().setLocation(
            slotBounds.width - SplitScreenDesignSettings.SLOT_TIME.x,
            slotBounds.height - SplitScreenDesignSettings.SLOT_TIME.y);

        showThumbnail = false;
    }

    private void composeWithThumbnail(GLRectangle slotBounds) {
        // Width is the slot width times SLOT_ZOOM_K, capped at SLOT_ZOOM_MAX.x; below
        // SLOT_ZOOM_MIN.x the plain layout is used instead.
        double width = Math.min(slotBounds.width * SplitScreenDesignSettings.SLOT_ZOOM_K, SplitScreenDesignSettings.SLOT_ZOOM_MAX.x);
        if (width >= SplitScreenDesignSettings.SLOT_ZOOM_MIN.x) {
            // Height is three quarters of the width; the box sits SLOT_ZOOM.x and SLOT_ZOOM.y in
            // from the bottom-right corner, and the time label goes relative to its top.
            double height = width * 0.75;
            int dx = SplitScreenDesignSettings.SLOT_ZOOM.x;
            int dy = SplitScreenDesignSettings.SLOT_ZOOM.y;
            videoState.getThumbnail().show();
            videoState.getThumbnail().setBounds(
                slotBounds.width - width - dx,
                slotBounds.height - height - dy,
                width,
                height);

            videoState.getTime().setLocation(
                slotBounds.width - SplitScreenDesignSettings.SLOT_TIME.x,
                videoState.getThumbnail().getBounds().y - SplitScreenDesignSettings.SLOT_TIME.y);

            showThumbnail = true;
        } else {
            composeWithoutThumbnail(slotBounds);
        }
    }

    /**
     * Fits a video of size newSize into the slot composite, or fills the composite when the
     * saveproportions preference is off. The first scale matches the composite's longer side, then
     * the two checks shrink to fit the other side. A 1920x1080 video in 400x600 first becomes
     * 1066x600, which is too wide, so it becomes 400x225 at (0, 187).
     */
    public void setVideoOutputBounds(Point newSize){
        boolean saveProportions = Activator.getDefault().getPreferenceStore().getBoolean("saveproportions");
        GLRectangle b = slot.getComposite().getBounds();

        if (!saveProportions) {
            videoState.getVideoOutputArea().setBounds(0, 0, b.width, b.height);
            return;
        }

        Point nS = new Point(newSize.x, newSize.y);

        if(b.width>b.height){
            double k = (double)newSize.y/newSize.x;
            nS.x=(int)b.width;
            nS.y=(int)(k*b.width);
        }else{
            double k = (double)newSize.x/newSize.y;
            nS.y=(int)b.height;
            nS.x=(int)(k*b.height);
        }

        if(nS.y>b.height){
            double k = (double)newSize.x/newSize.y;
            nS.y=(int)b.height;
            nS.x=(int)(k*b.height);
        }

        if(nS.x>b.width){
            double k = (double)newSize.y/newSize.x;
            nS.x=(int)b.width;
            nS.y=(int)(k*b.width);
        }

        // Shifting right by one halves the leftover space to centre the video; 1920x1080 in
        // 800x600 gives 800x450 at (0, 75).
        int x=(int)(b.width-nS.x)>>1;
        int y=(int)(b.height-nS.y)>>1;
        videoState.getVideoOutputArea().setBounds(x, y, nS.x, nS.y);
    }

    public void setVideoOutputBounds(){
        GLRectangle b = slot.getComposite().getBounds();
        videoState.getVideoOutputArea().setBounds(0,0,b.width,b.height);
    }

    @Override
    public void cursorEnter() {
        // Cancels a fade started by cursorExit and puts the time label back above the thumbnail.
        if (showThumbnail) {
            thumbnailEffect.stop();
            videoState.getThumbnail().show(true);
            videoState.getTime().setLocation(
                slot.getComposite().getBounds().width - SplitScreenDesignSettings.SLOT_TIME.x,
                videoState.getThumbnail().getBounds().y - SplitScreenDesignSettings.SLOT_TIME.y);
        }
    }

    @Override
    public void cursorExit() {
        if (showThumbnail) {
            // While the thumbnail fades, the time label returns to its bottom-right place from the
            // layout without a thumbnail.
            thumbnailEffect.start();
            videoState.getTime().setLocation(
                slot.getComposite().getBounds().width - SplitScreenDesignSettings.SLOT_TIME.x,
                slot.getComposite().getBounds().height - SplitScreenDesignSettings.SLOT_TIME.y);
        }
    }

    @Override
    public void zoom(VideoOutput videoOutput, VideoOutput thumb) {
        compose(slot.getComposite().getBounds());
    }

    public boolean isShowThumbnail() {
        return showThumbnail;
    }

}
