/*
 * Builds the driver's device states. Playback uses the default behaviour, no search state is
 * offered (null), and the live view runs its tasks through the default executor, taking its next
 * state from the live unit.
 */
package ru.evvetro.cms.drivers.mdri016.states;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.DefaultLiveView;
import ru.evvetro.cms.core.api.state.DefaultPlayback;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.data.states.Search;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.mdri016.MDRi016;
import ru.evvetro.cms.drivers.mdri016.units.NadatelLiveViewUnit;

public class MDRi016StateFactory extends AbstractDeviceStateFactory {

	/**
	 * Asked after each live-channel pass whether any channel is still added, which decides between
	 * the live-view and idle states.
	 */
	private final NadatelLiveViewUnit liveViewUnit;

	public MDRi016StateFactory(MDRi016 device, NadatelLiveViewUnit liveViewUnit) {
		super(device);
		this.liveViewUnit = liveViewUnit;
	}

	@Override
	public Playback getPlayback() {
		return new DefaultPlayback(this);
	}

	@Override
	public LiveView getLiveView() {
		return new DefaultLiveView(this) {
			@Override
			public void disconnect(Runnable task) {
				defaultExecutor(task, factory.getDisconnected(), factory.getErrorDisconnected());
			}

			@Override
			public void processLiveChannels(DeviceRequestTask task) throws DeviceException {
				// Java evaluates the arguments before defaultExecutor is called, so the next state
				// is fixed before the task runs. If any channel is added it is live view,
				// otherwise idle. The cast gives both branches of the conditional one type.
				defaultExecutor(task, liveViewUnit.hasAddedChannels() ? (DeviceState) factory.getLiveView() : factory.getIdle(),
						factory.getErrorDisconnected());
			}
		};
	}

	@Override
	public Search getSearch() {
		return null;
	}
}
