/*
 * Links one input stream and its decoder unit to the video outputs that show it. The constructor
 * registers the unit as the decoder's output receiver, so each decoded buffer arrives in
 * receiveData. That method pairs the buffer with the next frame read from the input stream and
 * hands buffer, size and frame to every output. VideoManagerImpl adds and removes outputs, asks
 * for the widest output size when resizing the decoder, and calls close when the source goes away.
 */
package ru.evvetro.cms.core.services.videomanagerImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.video.PredecodeUnitInputStream;
import ru.evvetro.cms.core.data.video.Size;
import ru.evvetro.cms.core.data.video.VideoOutput;
import ru.evvetro.cms.core.interfaces.decoder.DecoderOutputReceiver;
import ru.evvetro.cms.core.interfaces.decoder.DecoderUnit;
import ru.evvetro.cms.core.util.ImmutableLinkedList;
import ru.evvetro.cms.core.util.ImmutableList;

public class VideoManagerUnit implements DecoderOutputReceiver {

    private Logger logger = LoggerFactory.getLogger(VideoManagerUnit.class);

    private PredecodeUnitInputStream inputStream;
    private DecoderUnit decoderUnit;
    /**
     * The outputs are read through get(); receiveData, getMaxOutputSize and getVideoOutputs all
     * iterate that view.
     */
    private ImmutableList<VideoOutput> videoOutputs;

    public VideoManagerUnit(PredecodeUnitInputStream ios, DecoderUnit decoderUnit, VideoOutput videoOutput) {
        this.inputStream = ios;
        this.decoderUnit = decoderUnit;
        videoOutputs = new ImmutableLinkedList<>();
        decoderUnit.setOutputReceiver(this);
    }

    @Override
    public void receiveData(ByteBuffer data, Size size, DecoderUnit decoderUnit) throws InterruptedException {
        // A null frame from the stream drops this decoded buffer before it reaches any output.
        VideoFrame frame = (VideoFrame) inputStream.getFrame();
        if (frame == null) {
            return;
        }
        for (VideoOutput videoOutput : videoOutputs.get()) {
            videoOutput.frameReceived(data, size, frame);
        }

    }

    public void addVideoOutput(VideoOutput videoOutput) {
        videoOutputs.add(videoOutput);
    }

    public int removeVideoOutput(VideoOutput videoOutput) {
        videoOutputs.remove(videoOutput);
        // Returns how many outputs remain after the removal.
        return videoOutputs.size();
    }

    public void removeVideoOutputs() {
        videoOutputs.clear();
    }

    // Size of the widest registered output
    public Size getMaxOutputSize() {
        // Starts at 0x0, which is what comes back when no outputs exist. Only widths are compared,
        // and a tie keeps the earlier output: for 640x480, 1280x720 and 1280x1024 in that order,
        // the result is 1280x720.
        Size maxSize = new Size(0, 0);
        for (VideoOutput output : videoOutputs.get()) {
            Size size = output.getSize();
            if (maxSize.getWidth() < size.getWidth()) {
                maxSize = new Size(size.getWidth(), size.getHeight());
            }
        }
        return maxSize;
    }

    public PredecodeUnitInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(PredecodeUnitInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public DecoderUnit getDecoderUnit() {
        return decoderUnit;
    }

    public void setDecoderUnit(DecoderUnit decoderUnit) {
        this.decoderUnit = decoderUnit;
    }

    public List<VideoOutput> getVideoOutputs() {
        return videoOutputs.get();
    }

    public void close() {
        try {
            if (inputStream != null) {
                inputStream.closeStream();
                // Setting the field to null means a second close does not close the stream again.
                inputStream = null;
            }

            if (decoderUnit != null) {
                decoderUnit.release();
            }
        } catch (IOException ex) {
            // An IOException is only logged at debug level and is not rethrown, so a caller such
            // as removeVideoSource carries on.
            logger.debug("Error while closing unit's inputstream", ex);
        }
    }
}
