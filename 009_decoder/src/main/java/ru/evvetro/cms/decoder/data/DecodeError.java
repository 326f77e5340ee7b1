/*
 * Stands in a decode queue in place of a decoded picture when a frame could not be decoded,
 * keeping the source frame and, when one was given, the decode exception. Every picture method
 * does nothing: size and RGB buffer are null and resampling is never requested, so consumers must
 * check for this type before using pixel data.
 */
package ru.evvetro.cms.decoder.data;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.exceptions.DecodeException;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.SurfaceFactory;

/**
 * Класс который хранит ошибку декодирования кадра вместо декодированного кадра
 */
public class DecodeError implements DecodedFrame {

    private Frame frame;
    /**
     * Null when built with the single-argument constructor, which the decoding loop uses when no
     * decoder accepted the frame's codec.
     */
    private DecodeException exception;

    public DecodeError(Frame frame, DecodeException e) {
        super();
        this.frame = frame;
        this.exception = e;
    }

    public DecodeError(Frame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public void free() {
    }

    @Override
    public ByteBuffer getFullSizeRGB() {
        return null;
    }

    @Override
    public Frame getFrame() {
        return frame;
    }

    @Override
    public Point getFullSize() {
        return null;
    }

    public DecodeException getException() {
        return exception;
    }

    @Override
    public void setFrame(VideoFrame frame) {
        this.frame = frame;
    }

    @Override
    public boolean isNeedToResample() {
        return false;
    }

    @Override
    public void setNeedToResample(boolean needToResample) {
    }

    @Override
    public void resample(DecoderOutputsSet videoOutputs) {
    }

    @Override
    public void loadSurfaces(SurfaceFactory surfaceFactory) {
    }

    @Override
    public void setVideoOutputs() {
    }

}
