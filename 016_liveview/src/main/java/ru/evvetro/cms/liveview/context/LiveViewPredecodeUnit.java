/*
 * Feeds video frames of one live channel to a decoder: readVideoFrame blocks until the device is
 * in LiveView, drops frames until a video frame numbered 0 arrives, sends audio frames to the
 * channel's audio track and returns the first video frame it meets. The unit observes its device
 * so that a change to LiveView wakes a reader blocked in waitForLiveState. Read errors send it
 * back to waiting for the next frame numbered 0; a null frame or an interruption ends reading.
 */
package ru.evvetro.cms.liveview.context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.audio.AudioTrack;
import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.PredecodeUnit;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.liveview.Activator;

/**
 * Reads frames of a live channel, passing video frames on and audio frames to the audio track.
 * */
public class LiveViewPredecodeUnit implements PredecodeUnit, StateObserver {

    private final static Logger logger = LoggerFactory.getLogger(LiveViewPredecodeUnit.class);

    private final LiveChannel channel;

    private final Device device;
    
    /** Skip frames until a video frame with sequence number 0 arrives */
    private boolean waitFirstFrame = true;

	private final AudioTrack audioTrack;

    public LiveViewPredecodeUnit(LiveChannel channel) {
        super();
        this.channel = channel;
        this.device = this.channel.getDevice();
        this.device.addStateObserver(this);
        // A track is registered per channel here; readVideoFrame removes it when it stops because
        // of interruption.
        this.audioTrack = Activator.getAudioService().addTrack(channel);
    }

    public VideoFrame readVideoFrame() {
        try {
            // The outer loop repeats after an audio frame or a read error, rechecking the live
            // state each time.
            while (!Thread.currentThread().isInterrupted()) {
                waitForLiveState();

                Frame frame = null;
                try {
                    // While waitFirstFrame is true, frames are dropped until a video frame
                    // numbered 0 arrives; for example audio, video 5, video 0 leaves the loop on
                    // the third frame. Once cleared, the loop reads one frame per pass.
                    do {
                        // Checked inside the loop because skipping can read many frames without
                        // returning.
                        if (Thread.currentThread().isInterrupted()) {
                        	throw new InterruptedException();
                        }
                        frame = channel.readFrame();
                        if (frame instanceof VideoFrame && ((VideoFrame)frame).getSequenceNumber()==0) {
                            waitFirstFrame = false;
                        }
                    } while (waitFirstFrame && frame != null);                    

                    // A null frame is taken as end of stream: the unit stops observing the device
                    // and returns null.
                    if (frame == null) {
                        channel.getDevice().removeStateObserver(this);
                        return null;
                    }
                    if (frame instanceof VideoFrame) {
                        return (VideoFrame) frame;
                    } else {
                    	// Any frame that is not video is cast to AudioFrame, so another frame type
                    	// would throw ClassCastException.
                    	audioTrack.put((AudioFrame)frame);
                    }
                    // Only the audio frame is freed here, after it was put on the track; a video
                    // frame is returned to the caller instead.
                    frame.free();
                    
                } catch (ChannelReadException e) {
                    logger.error("While reading frame", e);
                    // After a failed read, frames are skipped again until the next video frame
                    // numbered 0.
                    waitFirstFrame = true;
                } catch (ProtocolException e) {
                    logger.error("While reading frame", e);
                    waitFirstFrame = true;
                }
            }
    		Activator.getAudioService().removeTrack(channel);
            return null;
        } catch (InterruptedException e) {
            device.removeStateObserver(this);
            Activator.getAudioService().removeTrack(channel);
            // Sets the interrupt flag again so the caller still sees the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private void waitForLiveState() throws InterruptedException {
        // The test outside the lock avoids locking when the device is already live; the loop
        // inside rechecks after every wake-up.
        if (!(device.getState() instanceof LiveView)) {
            synchronized (this) {
                while (!(device.getState() instanceof LiveView)) {
                    wait();
                }
            }
        }
    }

	public void notifyStateChanged(StateProvider source, DeviceState oldState, DeviceState newState, Object reason) {
        // Only a change to LiveView wakes a waiting reader; other states leave it blocked.
        if (newState instanceof LiveView) {
            synchronized (this) {
                notify();
            }
        }
    }
 
    
	public void notifyBusy(StateProvider source) {
        // Do nothing;
    }

    public void notifyFree(StateProvider source) {
        // Do nothing;
    }
    
    
    @Override
    public String toString() {
        return "Predecode Unit for" + device;
    }
}
