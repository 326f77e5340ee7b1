/*
 * Playback state: stop returns to Idle, disconnect to Disconnected, and channel and record queries
 * stay in playback; all failures go to ErrorDisconnected and other calls are rejected.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.data.states.Playback;
import ru.evvetro.cms.core.exceptions.DeviceException;

public class DefaultPlayback extends AbstractDeviceState implements Playback {

	public DefaultPlayback(AbstractDeviceStateFactory factory) {
		super(factory);
	}

	@Override
	public void stop(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getIdle(), factory.getErrorDisconnected());
	}

	@Override
	public void getChannels(DeviceRequestTask task) throws DeviceException {
		// Unlike LiveView, staying in playback asks the factory for a new Playback object rather
		// than reusing this one.
		defaultExecutor(task, factory.getPlayback(), factory.getErrorDisconnected());
	}

	@Override
	public void getSelectedToPlaybackChannels(Runnable task) {
		defaultExecutor(task, factory.getPlayback(), factory.getErrorDisconnected());
	}

	@Override
	public void hasDayRecords(DeviceRequestTask task) throws DeviceException {
		defaultExecutor(task, factory.getPlayback(), factory.getErrorDisconnected());
	}

	@Override
	public void disconnect(Runnable task) {
		defaultExecutor(task, factory.getDisconnected(), factory.getErrorDisconnected());
	}
}
