/*
 * Runs one playback request on its own thread. It makes sure the provider is connected, applies
 * the speed, then plays the start–end range forward or backward and keeps the provider's returned
 * value for getTime. Connection, missing-record and device failures are only logged, so a failed
 * run leaves time at 0 and does not propagate the exception.
 */
package ru.evvetro.cms.playback.model.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

public class StartPlayback extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(StartPlayback.class);

    private long time;
    private PlaybackProvider playbackProvider;
    private long start;
    private long end;
    private boolean isForward;
    private double speed;

    public StartPlayback(PlaybackProvider playbackProvider, long start, long end, boolean isForward, double speed) {
        this.playbackProvider = playbackProvider;
        this.start = start;
        this.end = end;
        this.isForward = isForward;
        this.speed = speed;
    }

    @Override
    public void run() {
        // Reset first so that every failure path below, including an exception thrown by the play
        // call itself, reports 0.
        time = 0;
        try {
            // Connect only when the provider's state is not Connected; otherwise setSpeed and the
            // play call use the existing connection.
            if (!(playbackProvider.getState() instanceof Connected)) {
                playbackProvider.connect();
            }
            playbackProvider.setSpeed(speed);
            if (isForward) {
                time = playbackProvider.playForward(start, end);
            } else {
                time = playbackProvider.playBackward(start, end);
            }
        } catch (ConnectionError e) {
            logger.debug("Device can't connect", e);
        } catch (RecordAbsentException e) {
            logger.trace("Records not found");
            time = 0;
        } catch (DeviceException e) {
            logger.debug("Device exception", e);
        }
    }

    public long getTime() {
        return time;
    }

    public PlaybackProvider getPlaybackProvider() {
        return playbackProvider;
    }
}
