/*
 * Supplies device states for the JES camera, building each live-view state around the live-view
 * unit of the device given as context.
 */
package ru.evvetro.cms.drivers.common.jescamera.states;

import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.data.states.Search;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.drivers.common.jescamera.JESDevice;

public class JESDeviceStateFactory extends AbstractDeviceStateFactory {

	public JESDeviceStateFactory(StateProvider context) {
		super(context);
	}

	@Override
	public Playback getPlayback() {
		return null;
	}

	@Override
	public JESDeviceLiveViewState getLiveView() {
		// The cast requires the StateProvider passed to the constructor to be a JESDevice; any
		// other type throws ClassCastException here.
		JESDevice device = (JESDevice) getContext();
		return new JESDeviceLiveViewState(this, device.getLiveViewUnit());
	}

	@Override
	public Search getSearch() {
		return null;
	}

}
