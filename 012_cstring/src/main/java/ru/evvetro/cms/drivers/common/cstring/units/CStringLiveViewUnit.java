/*
 * processChannels builds a bit mask from the added flags. It asks the DVR for that mask only when
 * it has changed and starts the shared demultiplexer thread once; an empty mask stops everything.
 * stopAllChannels ends the thread with a bounded wait, then asks for mask 0. The thread field and
 * the last mask sent are shared state guarded by the unit's lock.
 */
package ru.evvetro.cms.drivers.common.cstring.units;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.CStringLiveChannel;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringLiveDemultiplexer;

/**
 * Live channels of a C-String DVR: one stream carries the frames of all channels of the live mask; a
 * demultiplexer thread reads it and hands each frame to its channel.
 */
public class CStringLiveViewUnit {

    /**
     * Longest wait in ms for the thread to end; after that the stream is stopped anyway.
     */
    private static final long STOP_TIMEOUT = 2000;

    private final CStringDevice device;
    private final CStringLiveDemultiplexer demultiplexer;
    private final List<CStringLiveChannel> channels;
    private Thread demultiplexerThread;
    /**
     * The mask last sent, bit n for channel n; 0 when nothing is live.
     */
    private int liveMask;

    public CStringLiveViewUnit(CStringDevice device, int channelsCount) {
        this.device = device;
        this.demultiplexer = new CStringLiveDemultiplexer(device, channelsCount, channelsCount * 30, device.getProtocolImpl());
        this.channels = new ArrayList<CStringLiveChannel>(channelsCount);
        for (int id = 0; id < channelsCount; id++) {
            channels.add(new CStringLiveChannel(demultiplexer, device, id));
        }
    }

    public Collection<? extends LiveChannel> getConnectedChannels() {
        return channels;
    }

    public LiveChannel getChannel(int id) {
        return channels.get(id);
    }

    public synchronized void processChannels() throws DeviceIOException {
        int mask = 0;
        for (CStringLiveChannel channel : channels) {
            if (channel.isAdded()) {
                // Ids 0, 2 and 3, for example, give 0b1101 = 13; ids must stay below 32 to fit an
                // int.
                mask |= 1 << channel.getId();
            }
        }
        if (mask == 0) {
            stopAllChannels();
            return;
        }
        // A repeated pass with the same channels sends nothing.
        if (mask != liveMask) {
            device.getProtocolImpl().live(mask);
            liveMask = mask;
        }
        // One thread lasts across mask changes and reads whatever channels the current mask
        // carries.
        if (demultiplexerThread == null) {
            demultiplexerThread = new Thread(demultiplexer);
            demultiplexerThread.start();
        }
    }

    /** Stops the reading while frames still come (the thread ends after its current frame), then the stream. */
    public synchronized void stopAllChannels() throws DeviceIOException {
        if (demultiplexerThread == null) {
            return;
        }
        // Interrupt, then wait up to STOP_TIMEOUT; the field is cleared even if the thread has not
        // ended by then.
        demultiplexerThread.interrupt();
        try {
            demultiplexerThread.join(STOP_TIMEOUT);
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag and goes on with stopping.
            Thread.currentThread().interrupt();
        }
        demultiplexerThread = null;
        // State is reset before mask 0 is sent, so the unit counts as stopped even if live(0)
        // throws.
        liveMask = 0;
        device.getProtocolImpl().live(0);
    }

    public boolean hasAddedChannels() {
        for (CStringLiveChannel channel : channels) {
            if (channel.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True exactly while a demultiplexer thread is set; isResourcesClean gives the opposite.
     */
    public synchronized boolean hasStartedChannels() {
        return demultiplexerThread != null;
    }

    public synchronized boolean isResourcesClean() {
        return demultiplexerThread == null;
    }
}
