/*
 * Owns the queue of controls waiting for thumbnails and the worker thread that drains it. The
 * constructor starts the worker, and stop() ends it and empties the queue.
 */
package ru.evvetro.cms.archive.search.controllers.thumb;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.archive.search.view.widgets.result.thumb.SearchResultControl;

public class ThumbnailExtractor
{
    /**
     * Package-visible so the worker can take requests and re-queue busy ones.
     */
    final BlockingQueue<SearchResultControl> imageWaiters = new LinkedBlockingQueue<SearchResultControl>();
    private final Thread extractor = new ImageExtractorThread(this);

    public ThumbnailExtractor()
    {
        extractor.start();
    }

    public void stop()
    {
        // The interrupt wakes the worker from take() or from its frame loop, and join() waits for
        // the worker to end.
        if (!extractor.isInterrupted()) {
            extractor.interrupt();
            try {
                extractor.join();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        imageWaiters.clear();
    }

    public void addThumbnailWaiter(final SearchResultControl control)
    {
        // Locking keeps contains-then-put atomic against other add and remove calls. Controls that
        // are already queued or already hold an image are skipped.
        synchronized (imageWaiters) {
            if (!imageWaiters.contains(control) && control instanceof SearchResultControl) {
                final SearchResultControl searchResultControl = control;
                if (!searchResultControl.hasImage()) {
                    searchResultControl.setWait();
                    try {
                        imageWaiters.put(searchResultControl);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Has no effect on a request the worker has already taken.
     */
    public void removeThumbnailWaiter(final Control control)
    {
        synchronized (imageWaiters) {
            imageWaiters.remove(control);
        }
    }
}
