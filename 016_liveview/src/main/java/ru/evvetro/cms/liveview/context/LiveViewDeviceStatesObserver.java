/*
 * Starts one reconnect thread for a device when it reports ErrorDisconnected, keeping running
 * threads in a synchronized list that is checked by identity so a device already being retried
 * gets no second thread. Each thread repeatedly calls connect and then processLiveChannels,
 * sleeping 3 seconds after each failed attempt, and removes itself from the list when it stops.
 * remove() unsubscribes a device and interrupts its thread.
 */
package ru.evvetro.cms.liveview.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;

/**
 * Watches device states; when a device becomes disconnected with an error,
 * starts a thread that tries to reconnect it.
 * */
public class LiveViewDeviceStatesObserver implements StateObserver {

    private final static Logger logger = LoggerFactory.getLogger(LiveViewDeviceStatesObserver.class);

    /** Running reconnect threads */
    private List<DeviceConnectThread> threads;

    public LiveViewDeviceStatesObserver() {
        super();
        // Synchronized because reconnect threads remove themselves from this list while
        // notifications add to it and search it.
        this.threads = Collections.synchronizedList(new ArrayList<LiveViewDeviceStatesObserver.DeviceConnectThread>());
    }

    /**
     * Starts observing the device.
     * */
    public void add(LiveChannelsProvider device) {
        device.addStateObserver(this);
    }

    /**
     * Stops observing the device and interrupts its reconnect thread, if any.
     * */
    public void remove(LiveChannelsProvider device) {
        device.removeStateObserver(this);
        // Matches by identity and stops at the first thread found; interrupting it ends its loop
        // or its sleep.
        for (Iterator<DeviceConnectThread> iter = threads.iterator(); iter.hasNext();){
            DeviceConnectThread t = iter.next();
            if (device == t.liveChannelsProvider) {
                t.interrupt();
                iter.remove();
                break;
            }
        }

    };

    public void notifyStateChanged(StateProvider source, DeviceState oldState,
            DeviceState newState, Object reason) {
        // Other states are ignored; hasThreadFor keeps a repeated ErrorDisconnected notification
        // from starting a second thread for the same device.
        if (newState instanceof ErrorDisconnected) {
            if (!hasThreadFor(source)) {
                // The source must be a Device, and the thread constructor further casts it to
                // LiveChannelsProvider, so any other source throws ClassCastException.
                DeviceConnectThread thread = new DeviceConnectThread((Device)source);
                threads.add(thread);
                thread.start();
            }
        }
    }

    /**
     * Tells whether a reconnect thread is already running for the device.
     * */
    private boolean hasThreadFor(StateProvider source) {
        for (DeviceConnectThread t: threads) {
            if (source == t.liveChannelsProvider) {
                return true;
            }
        }
        return false;
    };

    public void notifyBusy(StateProvider source) {
    };

    public void notifyFree(StateProvider source) {
    }

    /**
     * Tries to reconnect the device every 3 seconds while it stays disconnected
     * and has selected channels.
     * */
    public class DeviceConnectThread extends Thread {

        private LiveChannelsProvider liveChannelsProvider;

        public DeviceConnectThread (Device device) {
            super();
            this.liveChannelsProvider = (LiveChannelsProvider)device;
            setName ("Device Connect Thread for [" + this.liveChannelsProvider + "]");
        }

        @Override
        public void run() {
            // Thread.interrupted clears the flag as it tests it, so an interrupt from remove()
            // ends the loop.
            while (!Thread.interrupted()) {
                // Retrying stops once the device has left ErrorDisconnected or has no selected
                // channels, since there is nothing left to restore.
                if (!(liveChannelsProvider.getState() instanceof ErrorDisconnected)) { threads.remove(this); return; }
                if (!liveChannelsProvider.hasSelectedChannels()) { threads.remove(this); return; }
                try {
                    // On success the live channels are processed again and the thread takes itself
                    // out of the list.
                    liveChannelsProvider.connect();
                    liveChannelsProvider.processLiveChannels();
                    threads.remove(this);
                    return;
                } catch(DeviceException e) {
                    logger.error ("Device connect error " + e); 
                    try {
                        // An interrupt during the pause ends the thread; remove() has already
                        // taken it off the list.
                        sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
            }
            return;
        }
    }

}
