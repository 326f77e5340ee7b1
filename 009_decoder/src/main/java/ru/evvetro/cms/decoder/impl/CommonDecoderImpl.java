/*
 * Runs a decoding loop for one source: it reads video frames, picks or replaces a decoder when the
 * codec changes, decodes each frame and puts the result, or a DecodeError, into a two-slot queue.
 * Another thread takes frames with pollToCurrent and reads the shown one through current, while
 * update() refreshes the window snapshot and marks queued frames for resampling. Decoding blocks
 * when no windows exist yet and when the queue is full, so the consumer's pace drives the loop. On
 * exit the queue, the current frame and the decoder are released under the object lock.
 */
package ru.evvetro.cms.decoder.impl;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.interfaces.PredecodeUnit;
import ru.evvetro.cms.decoder.data.DecodeError;
import ru.evvetro.cms.decoder.data.DecoderOutputsSet;
import ru.evvetro.cms.decoder.exceptions.DecodeException;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.Decoder;
import ru.evvetro.cms.decoder.interfaces.DecoderFactory;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;

public class CommonDecoderImpl implements CommonDecoder {

    private Logger logger = LoggerFactory.getLogger(CommonDecoderImpl.class);
    private Decoder decoder;
    /**
     * Capacity 2 bounds how far decoding runs ahead of display; put blocks while both slots are
     * filled.
     */
    private BlockingQueue<DecodedFrame> decodedFrameQueue = new ArrayBlockingQueue<>(2);
    private List<DecoderFactory> decoderFactories;
    /**
     * Frame handed to the consumer last; freed when replaced or when the loop ends.
     */
    private DecodedFrame current;
    private DecoderOutputsSet videoOutputs = new DecoderOutputsSet();

    @Override
    public void start(PredecodeUnit source) {
        try {

            initDecoderFactories();

            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                VideoFrame frame = source.readVideoFrame();
                // A null frame from the source ends the loop normally.
                if (frame == null) {
                    break;
                }
                decode(frame);
            }
        } catch (InterruptedException e) {
            //прерывание только останавливает поток декодирования
        } finally {
            // Held so cleanup does not overlap pollToCurrent, current or update, which lock the
            // same object.
            synchronized (this) {
                if (decoder != null) {
                    for (DecodedFrame decodedFrame : decodedFrameQueue) {
                        decodedFrame.free();
                    }
                    if (current != null) {
                        current.free();
                        current = null;
                    }
                    decodedFrameQueue.clear();
                    decoder.release();
                    decoder = null;
                }
            }
            logger.trace("Decoder thread interrupted");
        }
    }

    @Override
    public void decode(VideoFrame frame) throws InterruptedException {
        // A decoder is created for the first frame and replaced whenever a frame's codec differs
        // from its own.
        if (decoder == null || !frame.getCodec().equals(decoder.getCodec())) {
            if (decoder != null) {
                logger.debug("Frame format change");
                // Reloads the factory list before creating the replacement decoder.
                initDecoderFactories();
                decoder.release();
            }
            decoder = createDecoder(frame);
        }

        // No factory accepted the frame; an error entry without exception is queued so the
        // consumer still receives the frame.
        if (decoder == null) {
            logger.debug("Decoder not created for this thread");
            decodedFrameQueue.put(new DecodeError(frame));
            return;
        }

        try {
            DecodedFrame decodedFrame = decoder.decode(frame);

            if (decodedFrame != null) {

                decodedFrame.setFrame(frame);

                //ждём появления видео окон
                synchronized (videoOutputs) {
                    // Loops to survive spurious wakeups; update() notifies after building the
                    // array.
                    while (videoOutputs.isEmpty()) {
                        videoOutputs.wait();
                    }
                    // Resampled under the lock so update cannot replace the window array midway.
                    decodedFrame.resample(videoOutputs);
                }

                decodedFrameQueue.put(decodedFrame);
            }
        } catch (DecodeException e) {
            decodedFrameQueue.put(new DecodeError(frame, e));
        }
    }

    private void initDecoderFactories() {
        decoderFactories = DecoderExtension.getInstance().getFactories();

    }

    private void removeDecoder(Decoder decoder) {
        decoderFactories.remove(decoder);
    }

    private Decoder createDecoder(VideoFrame frame) {
        for (DecoderFactory decoderFactory : decoderFactories) {
            if (decoderFactory.canDecode(frame)) {
                return decoderFactory.createDecoder();
            }
        }
        return null;
    }

    @Override
    public void addVideoOutput(VideoOutput videoOutput) {
        this.logger.debug("Add [" + videoOutput + "] to decoder");
        this.videoOutputs.add(videoOutput);
    }

    @Override
    public void removeVideoOutput(VideoOutput videoOutput) {
        this.videoOutputs.remove(videoOutput);
        this.logger.debug("Remove [" + videoOutput + "] from decoder");
    }

    @Override
    public synchronized void update() {
        synchronized (videoOutputs) {
            videoOutputs.update();
            videoOutputs.notify();
        }

        //помечаем кадры для пересэмплирования под новые параметры окон
        if (current != null) {
            current.setNeedToResample(true);
        }
        for (DecodedFrame decodedFrame : decodedFrameQueue) {
            decodedFrame.setNeedToResample(true);
        }
    }

    @Override
    public DecodedFrame next() {
        // Peeks without removing, so repeated calls return the same element.
        return decodedFrameQueue.peek();
    }

    @Override
    public synchronized DecodedFrame pollToCurrent() {
        if (decodedFrameQueue.isEmpty()) {
            return null;
        }
        if (current != null) {
            // Frees both the source frame and the decoded data of the frame being replaced.
            current.getFrame().free();
            current.free();
        }
        DecodedFrame element = decodedFrameQueue.poll();
        if (element.isNeedToResample()) {
            element.resample(videoOutputs);
        }
        current = element;
        return current;
    }

    @Override
    public synchronized DecodedFrame current() {
        if (current == null) {
            return null;
        }
        if (current.isNeedToResample()) {
            current.resample(videoOutputs);
        }
        return current;
    }

}
