/*
 * Exposes the video frames produced by a PredecodeUnit as a byte InputStream, copying each frame's
 * data out piece by piece and pulling the next frame once the current one is used up. Every
 * fetched frame is also queued in a synchronized list, so another caller can take them in order
 * through getFrame, and closeStream frees whatever is still queued. getFormatName records the
 * current codec, and read stops with -1 whenever a newly fetched frame's codec differs from it, so
 * getFormatName must be called before reading and again after such a stop.
 */
package ru.evvetro.cms.core.data.video;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.interfaces.PredecodeUnit;
import ru.evvetro.cms.core.interfaces.decoder.VideoInputStreamWithFormatInformation;

public class PredecodeUnitInputStream extends InputStream implements VideoInputStreamWithFormatInformation {
    private final PredecodeUnit predecodeUnit;

    private Frame frame = null;
    public int posInFrame = 0;

    private boolean closed = false;

    private final List<Frame> frames = new ArrayList<>(2);

    private String codec;

    public PredecodeUnitInputStream(PredecodeUnit predecodeUnit) {
        this.predecodeUnit = predecodeUnit;
    }

    @Override
    public int read(byte[] buff, int offset, int length) throws IOException {
        if (isClosed()) {
            return -1;
        }

        // A new frame is fetched only when none is held yet or the current one has been fully
        // copied.
        if (frame == null || posInFrame == frame.getSize()) {
            frame = predecodeUnit.readVideoFrame();
            if (frame == null) {
                closed = true;
                return -1;
            }

            synchronized (frames) {
                frames.add(frame);
            }

            // the codec changed: report end of data for the current format
            if(!frame.getCodec().equals(codec)){
                // The new frame stays current from its start, so the next read copies it without
                // rechecking the codec.
                posInFrame = 0;
                return -1;
            }

            posInFrame = 0;
        }

        int remaining = frame.getSize() - posInFrame;
        // With a frame of 1000 bytes, posInFrame 900 and length 4096, remaining is 100, so 100
        // bytes are copied.
        int min = length < remaining ? length : remaining;
        System.arraycopy(frame.getData(), posInFrame, buff, offset, min);

        posInFrame += min;

        return min;
    }

    @Override
    public String getFormatName() {
        // The first frame is fetched and queued here, so the next read starts from it.
        if (frame == null) {
            frame = predecodeUnit.readVideoFrame();
            if (frame == null) {
                return null;
            }

            posInFrame = 0;
            synchronized (frames) {
                frames.add(frame);
            }
            codec = frame.getCodec();
            return frame.getCodec();
        }

        codec = frame.getCodec();
        return frame.getCodec();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public void closeStream() throws IOException {
        closed = true;
        synchronized (frames) {
            for (Frame frame : frames) {
                frame.free();
            }
            frames.clear();
        }
        super.close();
    }

    /**
     * Извлечение буфферов для общего выхода после декодера.
     * <p>
     * Значения толкутся в коллекцию в методе read(...)
     */
    public Frame getFrame() {
        synchronized (frames) {
            if (!frames.isEmpty()) {
                // Frames come out oldest first.
                return frames.remove(0);
            } else {
                return null;
            }
        }
    }

    @Override
    public int read() throws IOException {
        // Always returns -1; only the array form of read delivers data.
        return -1;
    }
}
