/*
 * Builds the driver's device states. There is default playback, no search (null), and a live view
 * whose disconnect first stops the live stream and whose channel pass picks live view or idle from
 * the unit's added channels.
 */
package ru.evvetro.cms.drivers.common.cstring.states;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.DefaultLiveView;
import ru.evvetro.cms.core.api.state.DefaultPlayback;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.data.states.Search;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.units.CStringLiveViewUnit;

public class CStringDeviceStateFactory extends AbstractDeviceStateFactory {

    public CStringDeviceStateFactory(CStringDevice device) {
        super(device);
    }

    @Override
    public Playback getPlayback() {
        return new DefaultPlayback(this);
    }

    @Override
    public LiveView getLiveView() {
        // Taken once when the live view is built and used by both overrides; the cast needs the
        // factory's context to be a CStringDevice, else ClassCastException.
        final CStringLiveViewUnit unit = ((CStringDevice) getContext()).getLiveViewUnit();
        return new DefaultLiveView(this) {
            @Override
            public void disconnect(final Runnable task) {
                defaultExecutor(new Runnable() {
                    @Override
                    public void run() {
                        // A DeviceIOException while stopping is swallowed so the given task still
                        // runs; any other exception skips the task.
                        try {
                            unit.stopAllChannels();
                        } catch (DeviceIOException e) {
                            // the connection is closed next
                        }
                        task.run();
                    }
                }, factory.getDisconnected(), factory.getErrorDisconnected());
            }

            @Override
            public void processLiveChannels(DeviceRequestTask task) throws DeviceException {
                // Java evaluates the arguments first, so the next state is chosen before the task
                // runs. If any channel is added it is live view, otherwise idle.
                defaultExecutor(task, unit.hasAddedChannels() ? (DeviceState) factory.getLiveView() : factory.getIdle(),
                        factory.getErrorDisconnected());
            }
        };
    }

    @Override
    public Search getSearch() {
        return null;
    }
}
