/*
 * Pulls media frames from the device stream through the protocol object and feeds them to the base
 * demultiplexer. Each read sends audio frames to an attached audio track. It restarts playback
 * when consecutive non-audio frames are more than 20000 device-time units apart. It converts each
 * frame's date from device time to local time and keeps the raw value as the reference for the
 * next frame. getFirstFrame clears that reference and reads until the first video frame with
 * sequence number 0, and read signals a buffer-free condition after each frame it takes.
 */
package ru.evvetro.cms.drivers.common.cstring.demultiplexer;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.focusmedia.comms.stream.binary.EndOfStreamException;
import ru.evvetro.cms.core.api.demultiplexer.AbstractDemultiplexer;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.protocol.exceptions.MdrException;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

public class CStringDemultiplexer extends AbstractDemultiplexer {
    private static final Logger logger = LoggerFactory.getLogger(CStringDemultiplexer.class);
 
    /**
     * Protocol object that readFrame uses to receive frames and to stop and restart playback.
     */
    private final CStringProtocolImpl protcolImpl;
    /**
     * Lock guarding bufferFreeWaiterCondition, which read signals each time a frame is taken.
     */
    private final Lock                bufferFreeWaiter          = new ReentrantLock();
    private final Condition           bufferFreeWaiterCondition = bufferFreeWaiter.newCondition();
    /**
     * Raw device time of the last frame read, before conversion; 0 means no reference yet, which
     * turns off both the gap check and the stop notice on timeout.
     */
    private long                      lastFrameTime;
    /**
     * Audio sink; while it is non-null, readFrameFromDevice hands audio frames to it instead of
     * returning them.
     */
    private IAudioTrack track;
    

	public CStringDemultiplexer(int channelsCount, CStringDevice owner, CStringProtocolImpl protocolImpl) {
        // The third argument scales with channel count: 4 channels pass 480.
        super(owner, channelsCount, channelsCount * 120);
        this.protcolImpl = protocolImpl;
    }

    @Override
    public void release() {

    }
	@Override
    protected Frame readFrameFromDevice() {
        try {
        	// Audio frames go straight to the audio track while one is attached
        	Frame fr = readFrame();
        	// Each audio frame is freed right after track.put returns; when track is null, audio
        	// frames are returned to the caller like video frames.
        	while(track != null && fr instanceof AudioFrame)
        	{
        		track.put((AudioFrame) fr);
        		fr.free();
        		fr = readFrame();
        	}
            return fr;
        } catch (MdrException e) {
            // Protocol, I/O and end-of-stream failures are reported to the owning device as fatal,
            // and the method then returns null.
            getOwner().streamReadFatalError(e);
        } catch (IOException e) {
            getOwner().streamReadFatalError(e);
        } catch (EndOfStreamException e) {
            getOwner().streamReadFatalError(e);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        return null;
    }

    private Frame readFrame() throws MdrException, IOException, EndOfStreamException {
        try {
            Frame frame = protcolImpl.receiveStreamData();
       
            // The gap check applies only to non-audio frames once a reference exists. With
            // lastFrameTime 100000 and a frame dated 125000, the delta of 25000 exceeds 20000, so
            // playback is stopped and restored from 100000. The first frame after the restart
            // replaces this one and is not checked again.
            if (!(frame instanceof AudioFrame) && (lastFrameTime != 0) && (Math.abs(frame.getDate() - lastFrameTime) > 20000)) {
                logger.trace("Delta time between frames more than 20 sec, restart playback");

                protcolImpl.stop();
                protcolImpl.restorePlayback(lastFrameTime);
                frame = protcolImpl.receiveStreamData();
            }
            // Raw device time is stored before the date is converted, because restorePlayback and
            // stopStreamReading take device time; audio frames update it too.
            lastFrameTime = frame.getDate();
            frame.setDate(getOwner().fromDVRTime(lastFrameTime));
            
            return frame;
        } catch (final SocketTimeoutException e) {
            // On a receive timeout the stream is stopped, and the owner is told the last device
            // time if any frame was read; null is returned.
            protcolImpl.receiveStop();
            if (lastFrameTime != 0) {
            	getOwner().stopStreamReading(lastFrameTime);
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; null is returned.
            Thread.currentThread().interrupt();
        } catch (DeviceException e) {
			e.printStackTrace();
		}
        return null;
    }

    public Frame getFirstFrame() throws InterruptedException {
        VideoFrame frame = null;
        do {
            // Clearing the reference before each attempt keeps readFrame from treating the gap to
            // an old time as a jump and restarting playback.
            lastFrameTime = 0;
            Frame f = null;
            
            do {
                // Audio frames are skipped here, and a failed read ends the search with null.
                f = readFrameFromDevice();
                if (f == null) return null;
            } while (f instanceof AudioFrame);
            
            frame = (VideoFrame) f;
            if (frame == null) return null;
        } while (!(frame instanceof VideoFrame && frame.getSequenceNumber() == 0));
        // The starting frame is put into the frame buffer as well as returned.
        framesBuffer.putFrame(frame);

        return frame;
    }

    @Override
    public Frame read(final int channelId) throws InterruptedException, ChannelReadException {
        final Frame frame = super.read(channelId);
        bufferFreeWaiter.lock();
        // Signalled after every read; signal wakes at most one waiting thread.
        bufferFreeWaiterCondition.signal();
        bufferFreeWaiter.unlock();
        return frame;
    }

    @Override
    public CStringDevice getOwner() {
        // Narrows the owner to CStringDevice, the type the constructor takes.
        return (CStringDevice) owner;
    }
	
	public void setTrack(IAudioTrack track)
	{
		// Passing null detaches the track, so later audio frames are returned from
		// readFrameFromDevice instead.
		this.track = track;
	}

}
