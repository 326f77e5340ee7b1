/*
 * Keeps a fixed set of decoded-frame holders in a blocking queue. getVideoPicture blocks until a
 * holder is free, and each holder returns itself through setFree.
 */
package ru.evvetro.cms.decoder.xuggle.pool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.decoder.xuggle.data.XuggleDecodedFrame;

public class VideoPicturePool {
	
	private static Logger logger = LoggerFactory.getLogger(VideoPicturePool.class);
	
	private static final int frames = 3;
	private BlockingQueue<XuggleDecodedFrame>freeFramesQueue = new ArrayBlockingQueue<XuggleDecodedFrame>(2);
	private boolean isAdded = false;

	public VideoPicturePool(int initSize) {
		// The capacity equals the number of holders created (3), so every holder fits back in the
		// queue.
		freeFramesQueue = new ArrayBlockingQueue<XuggleDecodedFrame>(frames);
		
		for (int i = 0; i < frames; i++) {
			freeFramesQueue.add(new XuggleDecodedFrame(this));
		}
		
	}	
	
	public XuggleDecodedFrame getVideoPicture() throws InterruptedException {		
		return freeFramesQueue.take();		
	}
	
	public void setFree(XuggleDecodedFrame xuggleDecodedFrame)  {
		try {
			// Blocks if the queue is full. On interrupt the holder is not queued and the thread's
			// interrupt flag is restored.
			freeFramesQueue.put(xuggleDecodedFrame);
		} catch (InterruptedException e) {
			logger.debug("While set free interrupted");
			Thread.currentThread().interrupt();
		}
	}

	public void free() {
		// Releases only the holders currently idle in the queue. Holders that have been taken out
		// are not touched.
		for (XuggleDecodedFrame frame : freeFramesQueue) {
			frame.release();
		}
		
		freeFramesQueue.clear();
	}
	
}
