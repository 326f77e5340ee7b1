/*
 * Contract for an object that holds a DeviceState, reports it to registered StateObservers, and
 * has a busy flag handled through lock and free; synchronize may be interrupted.
 */
package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.data.states.DeviceState;

public interface StateProvider {
	
	boolean isBusy();
	
	DeviceState lock();
	
	void free();
	
	DeviceState synchronize() throws InterruptedException;
	
	void addStateObserver(StateObserver observer);
	
	void removeStateObserver(StateObserver observer);
	
	void removeAllStateObservers();
	
	DeviceState getState();
	
	void setState(DeviceState state);
	
	void setState(DeviceState state, Object data);
}
