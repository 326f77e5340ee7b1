/*
 * Models a device left disconnected by a failed operation, holding the exception that put it
 * there; from here a connection can be retried or a disconnect task run.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.exceptions.DeviceException;

public class DefaultErrorDisconnected extends AbstractDeviceState implements ErrorDisconnected {

	/**
	 * The failure recorded for this state; null until setException is called.
	 */
	private Exception e;

	public DefaultErrorDisconnected(AbstractDeviceStateFactory factory) {
		super(factory);
	}

	@Override
	public void setException(Exception e) {
		this.e = e;
	}

	@Override
	public Exception getException() {
		return this.e;
	}

	@Override
	public void connect(ConnectionTask task) throws DeviceException {
		context.lock();
		try {
			task.run();
			context.setState(factory.getIdle());
		} catch (DeviceException e) {
			ErrorDisconnected errorState = factory.getErrorDisconnected();
			errorState.setException(e);
			context.setState(errorState);
			throw e;
		} finally {
			context.free();
		}
	}

	@Override
	public void disconnect(Runnable task) {
		defaultExecutor(task, factory.getDisconnected(), factory.getErrorDisconnected());
	}


}
