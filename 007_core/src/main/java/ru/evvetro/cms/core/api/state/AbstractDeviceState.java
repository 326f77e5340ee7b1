/*
 * Base for the device state objects: every operation is rejected by default with
 * IllegalStateException, and subclasses override only the calls their state allows. Overrides
 * route work through defaultExecutor, which takes the shared provider's lock, runs the task,
 * switches the provider to the given next state and releases the lock, or on failure records the
 * exception in an error state, switches to it and rethrows. Next and error states are passed in
 * already built, so the factory getters run before the task does.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.DeviceBusyException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.StateProvider;

public class AbstractDeviceState implements DeviceState {

	protected AbstractDeviceStateFactory factory;

	/**
	 * Provider taken from the factory at construction; all states from one factory lock and switch
	 * this same provider.
	 */
	protected StateProvider context;

	public AbstractDeviceState (AbstractDeviceStateFactory factory) {
		this.factory = factory;
		this.context = factory.getContext();
	}

	/**
	 * Runnable variant: only unchecked exceptions can leave the task, so only those lead to the
	 * error state. The method is synchronized on this state object, while the provider lock is
	 * what keeps callers on other state objects out.
	 */
	protected synchronized void defaultExecutor(final Runnable task, final DeviceState nextState, final ErrorState onErrorState) {
		try {
			context.lock();

			if (task != null) task.run();
			context.setState(nextState);

			context.free();
		} catch (DeviceBusyException e) {
			// Raised by lock when another caller holds it; it passes through with state unchanged
			// and no free call. This catch sits ahead of the RuntimeException one so a busy device
			// is not moved to the error state.
			throw e;
		} catch (RuntimeException e) {
			// On failure the exception is stored in the error state before the switch, so
			// observers notified by setState can read it; the lock is then freed and the same
			// exception rethrown.
			onErrorState.setException(e);
			context.setState(onErrorState);
			context.free();
			throw e;
		}
	}

	/**
	 * Same flow for tasks that may throw the checked DeviceException, which is handled like an
	 * unchecked one.
	 */
	protected synchronized void defaultExecutor(final DeviceRequestTask task, final DeviceState nextState, final ErrorState onErrorState) throws DeviceException {
		try {
			context.lock();

			if (task != null) task.run();
			context.setState(nextState);

			context.free();
		} catch (DeviceBusyException e) {
			throw e;
		} catch (RuntimeException e) {
			onErrorState.setException(e);
			context.setState(onErrorState);
			context.free();
			throw e;
		} catch (DeviceException e) {
			onErrorState.setException(e);
			context.setState(onErrorState);
			context.free();
			throw e;
		}
	}

	/**
	 * Default for every operation: reject the call with the state's toString as message, without
	 * touching the lock or the state.
	 */
	@Override public void connect(ConnectionTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void disconnect(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void getLiveChannels(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void getChannelById(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void startChannels(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void stopAllChannels(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void turnOffAudio(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void hasDayRecords(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void search(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void addChannelToPlayer(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void addChannelsToPlayer(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void removeChannelFromPlayer(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void removeAllChannelsFromPlayer(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void playForward(PlaybackTask task) throws RecordAbsentException, DeviceException {throw new IllegalStateException(toString());}
	@Override public void playBackward(PlaybackTask task) throws RecordAbsentException, DeviceException {throw new IllegalStateException(toString());}
	@Override public void stop(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void setSpeed(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void getAvaibleForwardSpeeds(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void getAvaibleBackwardSpeeds(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void informationUI(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void exportToFile(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void configurationUI(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void apply(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void exportToXML(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void importFromXML(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void getChannels(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void getSupportedSearchEvents(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void getSelectedToPlaybackChannels(Runnable task) {throw new IllegalStateException(toString());}
	@Override public void stopChannel(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void processLiveChannels(DeviceRequestTask task) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void getControl(DeviceRequestTask deviceRequestTask) throws DeviceException {throw new IllegalStateException(toString());}
	@Override public void getDeviceStatus() throws DeviceException {throw new IllegalStateException(toString());}
}
