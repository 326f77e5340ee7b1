package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.data.states.Search;
import ru.evvetro.cms.core.interfaces.device.StateProvider;

/**
 * Creates the states of one device, all sharing one StateProvider. Every getter returns a new
 * instance, so state objects are never shared between transitions.
 */
public abstract class AbstractDeviceStateFactory {

	private StateProvider context;

	public AbstractDeviceStateFactory(StateProvider context) {
		this.context = context;
	}

	public StateProvider getContext() {
		return context;
	}

	/**
	 * @return Default DeviceState {@link DefaultDisconnected}
	 */
	public DeviceState getInitalState() {
		return getDisconnected();
	}

	//
	// Implemented DeviceStates
	//

	/**
	 * @return Default {@link Disconnected} state.
	 */
	public Disconnected getDisconnected() {
		return new DefaultDisconnected(this);
	}

	/**
	 * @return Default {@link Idle} state.
	 */
	public Idle getIdle() {
		return new DefaultIdle(this);
	}

	/**
	 * @return Default {@link ErrorDisconnected} state with {@code null} {@link ErrorDisconnected#getException()}.
	 */
	public ErrorDisconnected getErrorDisconnected() {
		return new DefaultErrorDisconnected(this);
	}

	//
	// Abstract DeviceStates
	//

	/**
	 * @return Implementation for {@link Playback} state.
	 */
	public abstract Playback getPlayback();

	/**
	 * @return LiveView implementation
	 */
	public abstract LiveView getLiveView();

	/**
	 * @return Search implementation
	 */
	public abstract Search getSearch();

}
