package ru.evvetro.cms.core.api.demultiplexer;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.interfaces.device.Device;

// This class read frames from device (not thread safetly)
// read() method is thread safety, because we couldn't read stream iterleave from device and not know which thread to wait fo this receiving (because we don't know which frame is)
// Therefore some mechanism is necessary. Current solution is this class.
// Frames are stored in memory only for registered channels. Channel should unregister itself in this class when it no longer need recieving frames.
public abstract class AbstractDemultiplexer implements Runnable {
	private final Logger logger;
	/**
	 * Volatile and copy-on-write: run() reads this without locking, and add/removeChannel swap in
	 * a whole new set, so the reader never sees a half-changed BitSet.
	 */
	private volatile BitSet selectedChannels;
	protected final DemultiplexerBuffer framesBuffer;
	protected final Device owner;
	protected ChannelReadException e;

	public AbstractDemultiplexer(Device owner, int channelsCount, int maxFramesInBuffer) {
		framesBuffer = new DemultiplexerBuffer(channelsCount, maxFramesInBuffer);
		logger = getLogger();
		this.owner = owner;
		selectedChannels = new BitSet(channelsCount);//Yes it must be here! to prevent from storing frame in buffer before Channels created
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Demultiplexer Thread for " + owner);
		logger.trace("Demultiplexer Thread for " + owner + " started");
		// Clears the error from an earlier run so only this run's failure is kept.
		e = null;
		Frame frame = null;
		try {
			while (!Thread.currentThread().isInterrupted()) {
				frame = readFrameFromDevice();
				// Frames for channels that are not selected are freed at once and never take
				// buffer space.
				if (selectedChannels.get(frame.getChannelId())) {
					framesBuffer.putFrame(frame);
				} else {
					frame.free();
				}
				// Cleared once the frame is buffered or freed, so finally frees only a frame still
				// in hand.
				frame = null;
			}
		} catch (InterruptedException e) {
			logger.debug("Interrupred");
			// Restores the interrupt flag that was cleared when InterruptedException was thrown.
			Thread.currentThread().interrupt();
		} catch (ChannelReadException e) {
			logger.error("Demultiplexer thread", e);
			this.e = e;
		} catch (Exception e) {
			logger.error("Unexpected exception", e);
		} finally {
			if (frame!=null) {
				frame.free();
			}
			release();
			framesBuffer.freeAllChannels();
			logger.trace("Demultiplexer Thread for " + owner + " stopped");
		}
	}
	
	public Frame read(int channelId) throws InterruptedException, ChannelReadException {
		return framesBuffer.getFrame(channelId);
	}
	
	/**
	 * Reads on the caller's thread and skips channel selection. The returned frame is also queued
	 * for its channel.
	 */
	public Frame getFirstFrame() throws InterruptedException, ChannelReadException {
		Frame frame = readFrameFromDevice();
		framesBuffer.putFrame(frame);
		return frame;
	}
	
	protected abstract void release();

	protected abstract Frame readFrameFromDevice() throws ChannelReadException;

	public Device getOwner() {
		return owner;
	}
	
	protected Logger getLogger() {
		return LoggerFactory.getLogger(AbstractDemultiplexer.class);
	}

	/**
	 * Synchronized so concurrent add/remove calls cannot lose each other's clone-and-replace.
	 */
	public synchronized void addChannel(int channelId) {
		BitSet newSet = (BitSet)selectedChannels.clone();
		newSet.set(channelId);
		selectedChannels = newSet;
	}

	public synchronized void removeChannel(int channelId) {
		BitSet newSet = (BitSet)selectedChannels.clone();
		newSet.set(channelId,false);
		selectedChannels = newSet;
		framesBuffer.freeChannel(channelId);
	}
}
