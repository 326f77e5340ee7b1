/*
 * Runs one background daemon thread that turns queued search results into thumbnails. It takes a
 * SearchResultControl from the ThumbnailExtractor's shared queue and plays the result's channel
 * from its time. It reads until a video frame with sequence number 0 arrives, decodes it to the
 * control's default size and passes the pixels to the UI thread. When the device is not idle, the
 * control goes back into the same queue for a later try.
 */
package ru.evvetro.cms.archive.search.controllers.thumb;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.result.thumb.SearchResultControl;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.decoder.exceptions.DecodeException;

class ImageExtractorThread extends Thread
{
    private final Logger logger = LoggerFactory.getLogger(ImageExtractorThread.class);

    private final ThumbnailExtractor thumbnailExtractor;

    ImageExtractorThread(final ThumbnailExtractor thumbnailExtractor)
    {
        this.thumbnailExtractor = thumbnailExtractor;
        setName("Thumbnail extractor thread");
        // Daemon, so a thread blocked on the queue does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public void run()
    {
        try {
            while (!isInterrupted()) {
                final SearchResultControl searchResultControl = getImageWaiter();
                final ArchiveSearchResult result = searchResultControl.getResult();
                try {
                    final ByteBuffer imageBuffer = getThumbnailImage(result);
                    if (imageBuffer != null) {
                        setImageToSearchResultControl(
                                searchResultControl, imageBuffer);
                    } else {
                        // Null means the device was busy, and re-queueing at the tail lets other
                        // waiting controls go first. The queue is unbounded, so put() does not
                        // block.
                        thumbnailExtractor.imageWaiters.put(searchResultControl);
                    }
                } catch (final DecodeException e) {
                    logger.error(new StringBuilder("Decoder error on [")
                        .append(result.getChannel().getDevice())
                        .append("] while taking thumbnail").toString(), e);
                } catch (final RecordAbsentException e) {
                    logger.error(new StringBuilder("Record absent on [")
                        .append(result.getChannel().getDevice())
                        .append("] while taking thumbnail").toString(), e);
                } catch (final DeviceException e) {
                    logger.error(new StringBuilder("Device error on [")
                        .append(result.getChannel().getDevice())
                        .append("] while taking thumbnail").toString(), e);
                }
            }
        } catch (final InterruptedException e) {
            logger.trace(new StringBuilder("Thread [").append(getName()).append("] interrupted").toString());
            // Restores the interrupt flag that the thrown exception had cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns decoded pixel bytes rewound to position 0, or null when the device is busy. Once
     * synchronize() returns, every path calls free(). The channel added for reading is removed
     * again even when reading or decoding throws.
     */
    private ByteBuffer getThumbnailImage(final ArchiveSearchResult result)
            throws InterruptedException, RecordAbsentException, DeviceException, DecodeException
    {
        final Channel channel = result.getChannel();
        final PlaybackProvider device = (PlaybackProvider) channel.getDevice();
        // Device is busy; the caller puts the request back into the queue
        if (!(device.synchronize() instanceof Idle)) {
            device.free();
            return null;
        }
        try {
            logger.trace("Start to extract image");
            try {
                result.getChannel().add();
                // Plays from the result time to 60000 past it, but reading stops at the first
                // matching frame.
                device.playForward(result.getTime(), result.getTime() + 60000L);
                VideoFrame frame = null;
                try {
                    // Non-video frames are skipped, and so are video frames whose sequence number
                    // is not 0. Checking the interrupt between reads lets stop() end this loop.
                    while (frame == null || frame.getSequenceNumber() != 0) {
                        if (isInterrupted())
                            throw new InterruptedException();
                        final Frame tmp = result.getChannel().readFrame();
                        if (tmp instanceof VideoFrame)
                            frame = (VideoFrame) tmp;
                    }

                } finally {
                    // Playback stops before decoding, and also when reading throws.
                    device.stop();
                }

                final ByteBuffer decoded = Activator.getFrameDecoderService().decode(frame,
                        SearchResultControl.DEFAULT_WIDTH,
                        SearchResultControl.DEFAULT_HEIGHT);
                // Rewound so getImageData's relative get() calls start at byte 0.
                decoded.rewind();
                return decoded;
            } finally {
                result.getChannel().remove();
            }
        } finally {
            device.free();
        }
    }

    private void setImageToSearchResultControl(
            final SearchResultControl searchResultControl, final ByteBuffer imageBuffer)
    {
        // ImageData is built on this worker thread, and only the Image, which needs a Display, is
        // made on the UI thread.
        final ImageData imageData = getImageData(imageBuffer);

        // getDisplay() throws on a disposed widget, so closed controls are skipped.
        if (!searchResultControl.isDisposed()) {
            searchResultControl.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    searchResultControl.setImage(new Image(Display.getCurrent(), imageData));
                }
            });
        }
    }

    public SearchResultControl getImageWaiter() throws InterruptedException {
        return thumbnailExtractor.imageWaiters.take();
    }

    /**
     * Needs width × height × 3 bytes, row by row, three per pixel, and fewer make get() throw
     * BufferUnderflowException. With these masks the first byte is red, the second green and the
     * third blue, so 0x10, 0x20, 0x30 give pixel 0x302010.
     */
    private ImageData getImageData(final ByteBuffer imageBuffer) {
        final ImageData imageData = new ImageData(SearchResultControl.DEFAULT_WIDTH,
                SearchResultControl.DEFAULT_HEIGHT, 24,
                new PaletteData(0xFF, 0xFF00, 0xFF0000));

        for (int y = 0; y < imageData.height; ++y)
            for (int x = 0; x < imageData.width; ++x) {
                int rslt = (imageBuffer.get() & 0xFF);
                rslt |= (imageBuffer.get() & 0xFF) << 8;
                rslt |= (imageBuffer.get() & 0xFF) << 16;
                imageData.setPixel(x, y, rslt);
            }
        return imageData;
    }
}
