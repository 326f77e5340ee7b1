/*
 * Models a connected, idle device: each operation runs the caller's task under the context and
 * names the state the context should enter next. Most operations hand their task to
 * defaultExecutor with Idle as the state argument, so queries, settings and player list edits are
 * made from idle. processLiveChannels names LiveView instead, disconnect names Disconnected, and
 * playForward sets Playback itself. Every call passes the error-disconnected state as its last
 * argument, the same state playForward sets on a DeviceException.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;

public class DefaultIdle extends AbstractDeviceState implements Idle {


	/**
	 * Passes LiveView where getLiveChannels, the plain query, passes Idle.
	 */
	@Override
	public void processLiveChannels(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getLiveView(), factory.getErrorDisconnected());
	}

	public DefaultIdle(AbstractDeviceStateFactory factory) {
		super(factory);
	}

	/**
	 * The one method here that names the Disconnected state.
	 */
	@Override
	public void disconnect(Runnable task) {
		defaultExecutor(task, factory.getDisconnected(), factory.getErrorDisconnected());
	}

	/**
	 * From here on, each query or setting method passes Idle as its state argument, differing only
	 * in the task type it accepts.
	 */
	@Override
	public void getLiveChannels(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getChannelById(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void startChannels(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void stopAllChannels(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void turnOffAudio(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void playForward(PlaybackTask task) throws RecordAbsentException, DeviceException {
		// The lock is taken before the try, so the finally block frees only a lock this method
		// actually acquired.
		context.lock();
		try {
			task.run();
			// Reached only when the task returns normally; a task that throws leaves the state
			// switch undone.
			context.setState(factory.getPlayback());
		} catch (DeviceException e) {
			ErrorDisconnected error = factory.getErrorDisconnected();
			error.setException(e);
			context.setState(error);
			throw e;
		} finally {
			// Runs on success, on DeviceException and on any other exception, so this method never
			// returns with the lock held.
			context.free();
		}
	}

	/**
	 * Reuses playForward, so backward playback takes the same lock, enters the same Playback state
	 * and handles errors the same way; any difference in direction lies in the task passed in.
	 */
	@Override
	public void playBackward(PlaybackTask task) throws RecordAbsentException, DeviceException {
		playForward(task);
	}

	@Override
	public void setSpeed(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getAvaibleForwardSpeeds(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getAvaibleBackwardSpeeds(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void informationUI(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void exportToFile(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void configurationUI(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void exportToXML(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void importFromXML(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getSupportedSearchEvents(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getSelectedToPlaybackChannels(Runnable task) {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getChannels(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void search(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	/**
	 * Adding and removing player channels stays in Idle; in this class only playForward and
	 * playBackward move the device into Playback.
	 */
	@Override
	public void addChannelToPlayer(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void addChannelsToPlayer(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void removeChannelFromPlayer(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void removeAllChannelsFromPlayer(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void apply(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void hasDayRecords(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	/**
	 * Stopping a single channel also passes Idle, the same as stopAllChannels.
	 */
	@Override
	public void stopChannel(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

}
