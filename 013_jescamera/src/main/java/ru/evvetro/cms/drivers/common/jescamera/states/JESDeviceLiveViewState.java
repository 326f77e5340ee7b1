/*
 * Live-view device state for the JES camera that hands channel work to a JESLiveViewUnit and runs
 * each action through the inherited defaultExecutor, naming the states to move to.
 */
package ru.evvetro.cms.drivers.common.jescamera.states;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.DefaultLiveView;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.jescamera.units.JESLiveViewUnit;

public class JESDeviceLiveViewState extends DefaultLiveView {
	
	private JESLiveViewUnit unit;

	public JESDeviceLiveViewState(AbstractDeviceStateFactory factory, JESLiveViewUnit unit) {
		super(factory);
		this.unit = unit;
	}
	
	public void disconnect(final Runnable task) {
		defaultExecutor(new Runnable() {

			@Override
			public void run() {
				unit.stopAllChannels();
			}
		}, factory.getDisconnected(), factory.getErrorDisconnected());
	}
	
	@Override
	public void processLiveChannels(DeviceRequestTask task) throws DeviceException {
		// The next state is picked when this call is made, before the task runs: live view while
		// any channel is marked added, otherwise idle.
		defaultExecutor(task, unit.hasAddedChannels() ? 
				(DeviceState) factory.getLiveView() : (DeviceState) factory.getIdle(), factory.getErrorDisconnected());
	}

}
