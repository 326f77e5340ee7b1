/*
 * Runs the "REQUEST LIVE VIEW" task for a live-channel device through DevicesRequests. For a
 * device it synchronizes, connects only when needed, and processes live channels. It then adds or
 * removes the device in the shared state observer, based on the state left after processing. The
 * device is freed on every path.
 */
package ru.evvetro.cms.liveview.video.tasks;

import java.util.Set;

import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.common.DevicesRequests;
import ru.evvetro.cms.liveview.context.LiveViewDeviceStatesObserver;

public class StartLiveView extends DevicesRequests<LiveChannelsProvider, Object> {

    private static final String name = "REQUEST LIVE VIEW";
    private final LiveViewDeviceStatesObserver observer;

    public StartLiveView(Set<LiveChannelsProvider> devices,
                         LiveViewDeviceStatesObserver observer) {
        super(devices, name);
        this.observer = observer;
    }

    @Override
    protected Object execute(LiveChannelsProvider device) throws DeviceException, InterruptedException {
        try {
            device.synchronize();
            // connect() is skipped when synchronize() already left the device Connected.
            if (!(device.getState() instanceof Connected)) {
                device.connect();
            }

            device.processLiveChannels();

            // The state after processLiveChannels() decides membership. A device that ended Idle
            // is dropped from the observer, and any other state keeps it tracked.
            if (device.getState() instanceof Idle) {
                // use for remove device with state Idle
                observer.remove(device);
            } else {
                observer.add(device);
            }
        } finally {
            // free() runs in the finally block, so it also runs when synchronize, connect or
            // processing throws.
            device.free();
        }
        // The task produces no result value, only side effects on the device and the observer.
        return null;
    }
}
