/*
 * Holds the current device state behind a reentrant lock and notifies registered observers when
 * the lock is taken, released or the state changes. Callers bracket work with lock or synchronize
 * and a matching free.
 */
package ru.evvetro.cms.core.api.state;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.exceptions.base.DeviceBusyException;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;

public class AbstractStateProvider implements StateProvider {
	private static final Logger logger = LoggerFactory.getLogger(AbstractStateProvider.class);
	private final Lock lock = new ReentrantLock();
	private DeviceState state;

	protected Set<StateObserver> stateObservers = new HashSet<>();
	@Override
	public DeviceState lock() {
		// tryLock never waits: a held lock fails fast with DeviceBusyException. Being reentrant,
		// the holding thread may lock again and then needs one free per lock.
		if (!lock.tryLock()) throw new DeviceBusyException();
		setBusy();
		return getState();
	}

	@Override
	public void free() {
		// Must run on the thread holding the lock; observers hear about the release after unlock.
		lock.unlock();
		setFree();
	}

	@Override
	public DeviceState synchronize() throws InterruptedException {
		// Waits for the lock instead of failing, and can be interrupted.
		lock.lockInterruptibly();
		setBusy();
		return getState();
	}

	@Override
	public void addStateObserver(StateObserver observer) {
		synchronized (stateObservers) {
			if (!stateObservers.contains(observer)) stateObservers.add(observer);
		}
	}

	@Override
	public void removeStateObserver(StateObserver observer) {
		synchronized (stateObservers) {
			stateObservers.remove(observer);
		}
	}

	@Override
	public void removeAllStateObservers() {
		synchronized (stateObservers) {
			stateObservers.clear();
		}
	}

	protected AbstractDeviceState getDeviceState() {
		return (AbstractDeviceState) getState();
	}

	@Override
	public void setState(DeviceState state) {
		setState(state, null);
	}

	private void setBusy() {
		synchronized (stateObservers) {
			for (StateObserver stateObserver : stateObservers) {
				stateObserver.notifyBusy(this);
			}
		}
	}

	private void setFree() {
		synchronized (stateObservers) {
			for (StateObserver stateObserver : stateObservers) {
				stateObserver.notifyFree(this);
			}
		}
	}

	@Override
	public synchronized DeviceState getState() {
		return this.state;
	}

	@Override
	public void setState(DeviceState state, Object event) {
		DeviceState oldState = getState();
		this.state = state;
		synchronized (stateObservers) {
			// Observers are notified from an array copy, so an observer that adds or removes
			// observers during the callback does not disturb the loop.
			StateObserver[] observers = new StateObserver[stateObservers.size()];
			observers = stateObservers.toArray(observers);
			for (StateObserver stateObserver : observers) {
				stateObserver.notifyStateChanged(this, oldState, state, event);
			}
		}
	}

	@Override
	public boolean isBusy() {
		// Probes by acquiring and releasing at once; the holding thread itself gets false since it
		// can reacquire.
		if (lock.tryLock()) {
			lock.unlock();
			return false;
		}
		return true;
	}
}
