/*
 * Models a device with no connection: connect runs the connection task under the context lock and
 * moves the context to Idle on success, or to the error-disconnected state holding the failure.
 */
package ru.evvetro.cms.core.api.state;

import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;

public class DefaultDisconnected extends AbstractDeviceState implements Disconnected {
	public DefaultDisconnected(AbstractDeviceStateFactory factory) {
		super(factory);
	}

	@Override
	public void connect(ConnectionTask task) throws DeviceException {
		context.lock();
		try {
			task.run();
			context.setState(factory.getIdle());
		} catch (DeviceException e) {
			setErrorState(e);
			throw e;
		} finally {
			context.free();
		}
	}

//
// End of public methods (API)
//

	private void setErrorState (Exception e) {
		ErrorState state = factory.getErrorDisconnected();
		state.setException(e);
		context.setState(state);
	}
}
