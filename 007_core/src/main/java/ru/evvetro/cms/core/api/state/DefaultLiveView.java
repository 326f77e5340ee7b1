/*
 * Live view state accepting only getControl and getLiveChannels, both keeping this same object as
 * next state; every other call, disconnect included, is rejected, and a failure moves to
 * ErrorDisconnected.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.exceptions.DeviceException;

public class DefaultLiveView extends AbstractDeviceState implements LiveView {

	public DefaultLiveView(AbstractDeviceStateFactory factory) {
		super(factory);
	}

	@Override
	public void getControl(DeviceRequestTask deviceRequestTask) throws DeviceException {
		defaultExecutor(deviceRequestTask, this, factory.getErrorDisconnected());
	}

	@Override
	public void getLiveChannels(DeviceRequestTask deviceRequestTask) throws DeviceException {
		defaultExecutor(deviceRequestTask, this, factory.getErrorDisconnected());
	}
}
