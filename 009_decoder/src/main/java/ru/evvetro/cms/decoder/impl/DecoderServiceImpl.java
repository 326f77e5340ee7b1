/*
 * Keeps a list of decoder threads, each running one CommonDecoderImpl loop over its source.
 * Starting returns the decoder of a live thread already bound to the same source object, otherwise
 * starts a new thread; stopping interrupts the matching thread, waits for it to end and drops it
 * from the list. Both are synchronized on the service.
 */
package ru.evvetro.cms.decoder.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.interfaces.PredecodeUnit;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecoderService;

/**
 * Создаёт по одному потоку декодирования каждому потоку предварительного декодирования.
 */
public class DecoderServiceImpl implements DecoderService {

    private class DecoderThread extends Thread {
        final PredecodeUnit source;
        final CommonDecoder decoder;

        public DecoderThread(PredecodeUnit source) {
            this.source = source;
            this.decoder = new CommonDecoderImpl();
            setName("Decoder thread for " + source);
        }

        @Override
        public void run() {
            decoder.start(source);
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(DecoderServiceImpl.class);

    private List<DecoderThread> threads = new ArrayList<>();

    @Override
    public synchronized CommonDecoder startDecoderThread(PredecodeUnit source) {

        for (DecoderThread t : threads) {
            if (t.isAlive()) {
                // Sources are matched by identity; finished threads stay in the list until stopped
                // and are skipped here.
                if (t.source == source) {
                    return t.decoder;
                }
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Start decoder thread for " + source);
        }
        DecoderThread t = new DecoderThread(source);
        t.start();
        threads.add(t);

        return t.decoder;
    }

    @Override
    public synchronized void stopDecoderThread(CommonDecoder decoder) throws InterruptedException {
        for (Iterator<DecoderThread> iteratorThread = threads.iterator(); iteratorThread.hasNext();) {
            DecoderThread t = iteratorThread.next();
            if (t.decoder == decoder) {

                if (logger.isTraceEnabled()) {
                    logger.trace("Interrupt decoder thread for " + t.source);
                }
                t.interrupt();
                // Joining while holding the service lock makes start and stop calls from other
                // threads wait until this decoder has finished its cleanup.
                t.join();
                iteratorThread.remove();
                return;
            }
        }
        logger.warn("Decoder thread for " + decoder + "not found");
    }

    @Override
    public CommonDecoder getCommonDecoder() {
        // Returns a decoder not bound to any thread or source.
        return new CommonDecoderImpl();
    }

}
