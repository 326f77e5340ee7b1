package ru.evvetro.cms.core.data.video;

import java.nio.ByteBuffer;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.services.VideoManager;

/**
 * Base for sinks of decoded frames: frameReceived receives each decoded buffer with its size and
 * source frame, and setSize reports changes in output dimensions to the VideoManager.
 */
public abstract class VideoOutput {
    //хранит размеры выхода
    private Size size = new Size(0, 0);
    /**
     * Must be set through setVideoManager before setSize is first called with a new size, since
     * setSize calls onOutputResize on it.
     */
    private VideoManager videoManager;

    public abstract void frameReceived(ByteBuffer decodedDataDirectBuffer, Size size, VideoFrame frame) throws InterruptedException;

    public abstract boolean isNOPTextureSupported();

    protected void setSize(Size size) {
        // A size equal to the current one by equals is ignored, so only actual changes reach
        // onOutputResize.
        if (!this.size.equals(size)) {
            this.size = size;
            videoManager.onOutputResize(this);
        }
    }

    public void setVideoManager(VideoManager videoManager){
        this.videoManager = videoManager;
    }

    protected VideoManager getVideoManager(){
        return videoManager;
    }

    public Size getSize() {
        return size;
    }


}
