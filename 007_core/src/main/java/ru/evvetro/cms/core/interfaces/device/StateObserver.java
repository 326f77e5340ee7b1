package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.data.states.DeviceState;

/**
 * Every callback receives its provider, so one observer can serve several providers.
 */
public interface StateObserver {
	
	/**
	 * @param observable - Element that notifies the listener
	 * @param oldState
	 * @param newState
	 * @param data
	 */
	void notifyStateChanged(StateProvider observable, DeviceState oldState, DeviceState newState, Object data);
	
	void notifyBusy(StateProvider provider);
	
	void notifyFree(StateProvider provider);
}
