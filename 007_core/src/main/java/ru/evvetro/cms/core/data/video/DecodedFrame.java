/*
 * Pairs a source VideoFrame with its decoded data buffer and Size; outTime is a public field left
 * for callers to set and read.
 */
package ru.evvetro.cms.core.data.video;

import java.nio.ByteBuffer;

import ru.evvetro.cms.core.data.frame.VideoFrame;

public class DecodedFrame {

    private VideoFrame frame;
    private ByteBuffer decodedData;
    private Size size;

    public long outTime;

    public DecodedFrame(VideoFrame frame, ByteBuffer decodedData, Size size) {
        // The assert rejects a null frame only when assertions are enabled; decodedData and size
        // are stored as given, null included.
        assert(frame!=null);
        this.frame = frame;
        this.decodedData = decodedData;
        this.size = size;
    }

    public VideoFrame getFrame() {
        return frame;
    }

    public ByteBuffer getDecodedData() {
        return decodedData;
    }

    public Size getSize(){
        return size;
    }

    public void dispose() {

    }

    public boolean isDisposed() {
        return true;
    }

    public void setFrame(VideoFrame frame) {

    }
}
