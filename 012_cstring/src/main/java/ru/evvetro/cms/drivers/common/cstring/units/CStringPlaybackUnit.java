/*
 * play stops any running playback and builds a channel mask from the added channels. It converts
 * the start or end to DVR time and sends one of three playback commands by direction and speed. It
 * then takes the first frame from the demultiplexer and only then starts the reading thread,
 * returning that frame's date. stop interrupts and joins that thread before telling the DVR to
 * stop; both methods hold the unit's lock.
 */
package ru.evvetro.cms.drivers.common.cstring.units;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.CStringPlaybackChannel;
import ru.evvetro.cms.drivers.common.cstring.demultiplexer.CStringDemultiplexer;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

/**
 * Playback of the selected channels from DVR-local time (at 1x, or fast forward/backward skipping by the
 * speed); a demultiplexer thread hands the frames of the stream to the channels.
 */
public class CStringPlaybackUnit {

    private static final long STOP_TIMEOUT = 2000;

    private final CStringDevice device;
    private final CStringProtocolImpl protocolImpl;
    private final CStringDemultiplexer demultiplexer;
    private final List<PlaybackChannel> channels;
    private Thread demultiplexerThread;
    /**
     * With 1, forward plays at normal rate; above 1, forward goes fast. Backward always uses the
     * fast-backward command with this speed.
     */
    private int speed = 1;

    public CStringPlaybackUnit(int channelsCount, CStringDevice device, CStringArchiveUnit archiveUnit, CStringProtocolImpl protocolImpl) {
        this.device = device;
        this.protocolImpl = protocolImpl;
        this.demultiplexer = new CStringDemultiplexer(channelsCount, device, protocolImpl);
        this.channels = new ArrayList<PlaybackChannel>(channelsCount);
        for (int id = 0; id < channelsCount; id++) {
            // Every playback channel shares the one demultiplexer.
            CStringPlaybackChannel channel = new CStringPlaybackChannel(id, device);
            channel.setDemultiplexer(demultiplexer);
            channels.add(channel);
        }
    }

    public List<PlaybackChannel> getChannels() {
        return channels;
    }

    /**
     * A new list on each call, in id order.
     */
    public List<PlaybackChannel> getSelectedChannels() {
        List<PlaybackChannel> selected = new ArrayList<PlaybackChannel>();
        for (PlaybackChannel channel : channels) {
            if (channel.isAdded()) {
                selected.add(channel);
            }
        }
        return selected;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** Starts the playback at start (forward) or end (backward); the time of its first frame, 0 if none. */
    public synchronized long play(long start, long end, boolean forward) throws DeviceException, InterruptedException {
        // Stopping first keeps a new playback from running beside an older reading thread.
        stop();
        int mask = 0;
        for (PlaybackChannel channel : getSelectedChannels()) {
            // Channels 1 and 4, for example, give 0b10010 = 18.
            mask |= 1 << channel.getId();
        }
        // Forward starts from start, backward from end; play(s, e, false) sends e.
        long time = device.toDVRTime(forward ? start : end);
        if (!forward) {
            protocolImpl.playbackFastBackward(speed, mask, time);
        } else if (speed > 1) {
            protocolImpl.playbackFastForward(speed, mask, time);
        } else {
            protocolImpl.playbackPlay(mask, time);
        }
        Frame first = demultiplexer.getFirstFrame();
        // With no first frame, 0 is returned and no thread starts, so a later stop returns at once
        // and sends nothing.
        if (first == null) {
            return 0;
        }
        demultiplexerThread = new Thread(demultiplexer);
        demultiplexerThread.start();
        return first.getDate();
    }

    /** Stops the reading while frames still come, then the playback (its last frames are read away). */
    public synchronized void stop() throws DeviceException {
        if (demultiplexerThread == null) {
            return;
        }
        // The DVR gets stop only after the join. If the join is interrupted, the field stays set,
        // no stop is sent and the caller gets DeviceException with its interrupt flag restored.
        demultiplexerThread.interrupt();
        try {
            demultiplexerThread.join(STOP_TIMEOUT);
            demultiplexerThread = null;
            protocolImpl.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DeviceException(e);
        }
    }
}
