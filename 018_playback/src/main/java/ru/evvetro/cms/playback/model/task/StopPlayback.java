/*
 * Stops playback on its own thread. It asks the provider to synchronize and calls stop only if the
 * resulting state is Playback, then calls free whether stopping succeeded, hit a device error or
 * was interrupted.
 */
package ru.evvetro.cms.playback.model.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

public class StopPlayback extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(StopPlayback.class);

    private PlaybackProvider playbackProvider;

    public StopPlayback(PlaybackProvider playbackProvider) {
        this.playbackProvider = playbackProvider;
    }

    @Override
    public void run() {
        try {
            if (playbackProvider.synchronize() instanceof Playback) {
                playbackProvider.stop();
            }
        } catch (DeviceException e) {
            logger.debug("Device exception", e);
        } catch (InterruptedException e) {
            logger.warn("Stop thread is interrupted");
        } finally {
            // In finally so the provider is released even when synchronize or stop throws.
            playbackProvider.free();
        }
    }
}
