/*
 * Queues frames per channel while one semaphore caps the total number of queued frames across all
 * channels at maxFramesInBuffer. putFrame takes a permit before queueing, so producers block once
 * the buffer is full. getFrame blocks until its channel has a frame and then returns a permit.
 * freeChannel frees each queued frame and returns its permit.
 */
package ru.evvetro.cms.core.api.demultiplexer;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

import ru.evvetro.cms.core.data.frame.Frame;

public class DemultiplexerBuffer {
	private final Semaphore framesInBuffer;
	private final BlockingQueue<Frame>[] framesToChannel;
	
	public DemultiplexerBuffer(int channelsCount, int maxFramesInBuffer) {
		framesInBuffer = new Semaphore(maxFramesInBuffer);
		framesToChannel = new BlockingQueue[channelsCount];
		for (int i=0; i<channelsCount; i++) {
			// One more slot than the semaphore allows, so put on a single channel never blocks
			// after a permit is held.
			framesToChannel[i] = new ArrayBlockingQueue<Frame>(maxFramesInBuffer+1);
		}
	}

	public void putFrame(Frame frame) throws InterruptedException {
		framesInBuffer.acquire();
		framesToChannel[frame.getChannelId()].put(frame);
	}
	
	public Frame getFrame(int channelId) throws InterruptedException {
		Frame frame = framesToChannel[channelId].take();
		framesInBuffer.release();
		return frame;
	}
	
	public void freeAllChannels() {
		for (int i=0; i<framesToChannel.length; i++) {
			freeChannel(i);
		}
	}

	public void freeChannel(int channelId) {
		BlockingQueue<Frame> framesQueue = framesToChannel[channelId];
		Iterator<Frame> iter = framesQueue.iterator();
		while (iter.hasNext()) {
			Frame frame = iter.next();
			frame.free();
			iter.remove();
			framesInBuffer.release();
		}
	}
}
